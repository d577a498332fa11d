package yo.host.ui.weather;

import android.view.View;
import android.widget.TextView;

import yo.app.R;
import yo.host.ui.weather.model.ProviderListItem;
import yo.host.ui.weather.model.WeatherItem;

/**
 * Holder of a provider row: it keeps the bound item and shows its title; subclasses bind the rest.
 */
public abstract class ItemViewHolder extends WeatherViewHolder {
    private ProviderListItem item;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void bind(int position, WeatherItem item) {
        bind(position, (ProviderListItem) item);
    }

    public void bind(int position, ProviderListItem item) {
        this.item = item;
        TextView titleView = this.itemView.findViewById(R.id.title);
        titleView.setText(item.getTitle());
    }

    public final ProviderListItem getItem() {
        return this.item;
    }
}
