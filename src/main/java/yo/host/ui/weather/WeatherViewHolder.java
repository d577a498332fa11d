/*
 * Base holder for weather list rows, with a single bind step per row; Factory builds rows whose
 * binding is a callback instead of a subclass.
 */
package yo.host.ui.weather;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import yo.host.ui.weather.model.WeatherItem;

public abstract class WeatherViewHolder extends RecyclerView.ViewHolder {
    public static final Factory Factory = new Factory();

    public WeatherViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int position, WeatherItem item);

    public static final class Factory {
        private Factory() {
        }

        /**
         * Wraps onBind in a BindingViewHolder for the given row view.
         */
        public final WeatherViewHolder create(View itemView, Function3<? super Integer, ? super WeatherItem, ? super View, Unit> onBind) {
            return new BindingViewHolder(onBind, itemView);
        }
    }
}
