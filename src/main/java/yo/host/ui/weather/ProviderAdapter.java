package yo.host.ui.weather;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import yo.app.R;
import yo.host.ui.weather.model.ProviderListItem;

/**
 * Shows provider rows. A selected row is reported through onItemSelected with its position, then
 * every row is bound again, so the radios show the selection the listener left in the items.
 */
public final class ProviderAdapter extends RecyclerView.Adapter<ProviderViewHolder> {
    public Function1<? super Integer, Unit> onItemSelected;
    /**
     * Empty until setItems is called, so the count is 0 before then.
     */
    private List<ProviderListItem> items = Collections.emptyList();

    /**
     * The list is kept, not copied: the owner changes the items in place.
     */
    public void setItems(List<ProviderListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private Unit onSelected(Integer position) {
        Function1<? super Integer, Unit> listener = this.onItemSelected;
        if (listener != null) {
            listener.invoke(position);
        }
        // Rebinding happens after the listener has run, so the radios show the selection it left.
        notifyDataSetChanged();
        return Unit.INSTANCE;
    }

    @Override
    public ProviderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.forecast_provider_item, parent, false);
        ProviderViewHolder holder = new ProviderViewHolder(view);
        // The holder reports its position. The adapter passes it to the listener unchanged.
        holder.setOnSelected(position -> onSelected(position));
        return holder;
    }

    @Override
    public void onBindViewHolder(ProviderViewHolder holder, int position) {
        // Reads the shared list, so changes made in place show up on the next bind.
        holder.bind(position, this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
