package yo.host.ui.weather;

import android.view.View;
import android.widget.TextView;

import yo.app.R;
import yo.host.ui.weather.model.ProviderListItem;
import yo.host.ui.weather.model.WeatherItem;

/**
 * Holder of a provider row: it shows the bound item's title; subclasses bind the rest.
 */
public abstract class ItemViewHolder extends WeatherViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Final: subclasses override the ProviderListItem overload instead.
     */
    @Override
    public final void bind(int position, WeatherItem item) {
        // Only ProviderListItem rows may be bound here. Any other WeatherItem fails the cast.
        bind(position, (ProviderListItem) item);
    }

    public void bind(int position, ProviderListItem item) {
        TextView titleView = this.itemView.findViewById(R.id.title);
        titleView.setText(item.getTitle());
    }
}
