/*
 * A RecyclerView holder with no binding logic of its own: bind forwards the position, the item and
 * the row view to the callback given at construction.
 */
package yo.host.ui.weather;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import yo.host.ui.weather.model.WeatherItem;

public final class BindingViewHolder extends WeatherViewHolder {
    final Function3<Integer, WeatherItem, View, Unit> onBind;
    final View itemView;

    BindingViewHolder(Function3<? super Integer, ? super WeatherItem, ? super View, Unit> onBind, View view) {
        super(view);
        this.onBind = (Function3<Integer, WeatherItem, View, Unit>) onBind;
        this.itemView = view;
    }

    @Override
    public void bind(int position, WeatherItem item) {
        this.onBind.invoke(position, item, this.itemView);
    }
}
