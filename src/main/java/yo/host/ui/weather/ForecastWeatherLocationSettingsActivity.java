/*
 * Shows a selectable list of weather providers, with ForecastWeatherViewModel supplying the title,
 * the rows and the selection. doCreate configures the ViewModel from the intent extras, fills a
 * ProviderAdapter from its items and sends row selections back to selectProvider. The ViewModel
 * reports changed rows by index, and the list redraws only that row. Back presses go to the
 * ViewModel first.
 */
package yo.host.ui.weather;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;

import rs.lib.mp.event.EventListener;

import yo.app.R;
import yo.host.HostApp;
import yo.host.ui.weather.model.ForecastWeatherViewModel;
import mobile.core.activity.BaseActivity;

public class ForecastWeatherLocationSettingsActivity extends BaseActivity {
    private RecyclerView list;
    private ForecastWeatherViewModel viewModel;
    /**
     * Kept as fields so that doDestroy can remove the same listener instances that doCreate added.
     */
    private EventListener<String> titleObserver = title -> updateTitle(title);
    /**
     * Reads the list's adapter when an event arrives, so it is registered only after the adapter
     * is set.
     */
    private EventListener<Integer> itemObserver = index -> this.list.getAdapter().notifyItemChanged(index);

    public ForecastWeatherLocationSettingsActivity() {
        super(HostApp.getInstance().readySignal);
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private Unit handleSelectedIndex(Integer index) {
        this.viewModel.selectProvider(index);
        return null;
    }

    private void updateTitle(String title) {
        setTitle(title);
    }

    @Override
    protected void doCreate(Bundle bundle) {
        setContentView(R.layout.forecast_weather_location_settings_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.viewModel = ViewModelProviders.of(this).get(ForecastWeatherViewModel.class);
        this.viewModel.title.addListener(this.titleObserver);
        // Receives the intent extras, whereas the other provider screen passes null here.
        this.viewModel.onViewCreated(getIntent().getExtras());
        this.list = (RecyclerView) findViewById(R.id.list);
        this.list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ProviderAdapter providerAdapter = new ProviderAdapter();
        this.list.setAdapter(providerAdapter);
        providerAdapter.setItems(this.viewModel.getItems());
        this.viewModel.onItemChanged.add(this.itemObserver);
        providerAdapter.onItemSelected = index -> onProviderSelected(index);
    }

    @Override
    protected void doDestroy() {
        this.viewModel.title.removeListener(this.titleObserver);
        this.viewModel.onItemChanged.remove(this.itemObserver);
    }

    @Override
    public void onBackPressed() {
        // A true result means the ViewModel consumed the press, so the activity stays open.
        if (this.viewModel.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public Unit onProviderSelected(Integer index) {
        handleSelectedIndex(index);
        return null;
    }
}
