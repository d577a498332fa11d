/*
 * Binds one provider row: a radio button for selection, a progress view until the provider's info
 * is present, and then its temperature and weather icon. bind sets fresh click listeners on every
 * call because holders are reused across items. Both the radio click and the row click pass the
 * holder's layout position, read at click time, to onSelected. The owner sets onSelected; with no
 * callback set, clicks do nothing.
 */
package yo.host.ui.weather;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lib.android.ui.view.util.ViewUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import rs.lib.mp.ErrorReporter;

import yo.app.R;
import yo.host.ui.weather.model.ProviderInfo;
import yo.host.ui.weather.model.ProviderListItem;

public final class ProviderViewHolder extends ItemViewHolder {
    private Function1<? super Integer, Unit> onSelected;

    public ProviderViewHolder(View itemView) {
        super(itemView);
    }

    private static final void onProviderClick(ProviderViewHolder holder, ProviderListItem item, View view) {
        // NO_POSITION means the holder is not bound to an adapter position
        if (holder.getLayoutPosition() == RecyclerView.NO_POSITION) {
            // Reports the error with the item's text attached and selects nothing.
            ErrorReporter.Companion reporter = ErrorReporter.Companion;
            reporter.setExtra("providerListItem", item.toString());
            reporter.report(new RuntimeException("Invalid position index"));
            return;
        }
        Function1<Integer, Unit> onSelected = holder.getOnSelected();
        if (onSelected != null) {
            onSelected.invoke(holder.getLayoutPosition());
        }
    }

    private static final void onViewClick(ProviderViewHolder holder, View view) {
        Function1<Integer, Unit> onSelected = holder.getOnSelected();
        if (onSelected != null) {
            onSelected.invoke(holder.getLayoutPosition());
        }
    }

    private final View progressView() {
        // These view lookups run on every call rather than being cached.
        return this.itemView.findViewById(R.id.progress);
    }

    private final RadioButton radioButton() {
        return (RadioButton) this.itemView.findViewById(R.id.radio);
    }

    private final TextView temperatureView() {
        return (TextView) this.itemView.findViewById(R.id.temperature);
    }

    private final ImageView iconView() {
        return (ImageView) this.itemView.findViewById(R.id.weather_icon);
    }

    @Override
    public void bind(int position, final ProviderListItem item) {
        super.bind(position, item);
        ProviderInfo info = item.getInfo();
        // Without info only the progress view shows; with info the progress view hides and the
        // temperature and icon show.
        boolean hasInfo = info != null;
        ViewUtils.setVisible(progressView(), !hasInfo);
        ViewUtils.setVisible(temperatureView(), hasInfo);
        ViewUtils.setVisible(iconView(), hasInfo);
        if (info != null) {
            String temperature = info.temperature;
            boolean hasTemperature = true;
            // The temperature text is hidden when it is null or blank, for example "  ", while the
            // icon still shows; a null temperature is written as an empty string.
            if (temperature == null || StringsKt.isBlank(temperature)) {
                hasTemperature = false;
            }
            TextView temperatureView = temperatureView();
            ViewUtils.setVisible(temperatureView, hasTemperature);
            String text = info.temperature;
            if (text == null) {
                text = "";
            }
            temperatureView.setText(text);
            iconView().setImageResource(info.iconId);
        }
        // The listeners capture the item of this bind, so a reused holder reports for the item it
        // currently shows.
        radioButton().setOnClickListener(view -> onProviderClick(this, item, view));
        // The checked state is taken from the item, so any toggle the user makes on the radio is
        // overwritten at the next bind.
        radioButton().setChecked(item.isSelected());
        this.itemView.setOnClickListener(view -> onViewClick(this, view));
    }

    public final Function1<Integer, Unit> getOnSelected() {
        return (Function1<Integer, Unit>) this.onSelected;
    }

    public final void setOnSelected(Function1<? super Integer, Unit> onSelected) {
        this.onSelected = onSelected;
    }
}
