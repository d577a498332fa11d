/*
 * Shows a list of weather providers driven by ForecastWeatherViewModel, which gets no intent
 * extras. doCreate gives the ViewModel two callbacks, one to show a Yes/No dialog and one to close
 * the screen, then fills a ProviderAdapter whose selections go back to selectProvider. The dialog
 * buttons answer with confirmDialog or cancelDialog. Changed rows arrive as indexes, and each one
 * redraws a single row. Back presses are offered to the ViewModel first.
 */
package yo.host.ui.weather;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;

import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.Localization;

import yo.app.R;
import yo.host.HostApp;
import yo.host.ui.landscape.common.model.DialogData;
import yo.host.ui.weather.model.ForecastWeatherViewModel;
import mobile.core.activity.BaseActivity;

public class ForecastWeatherSettingsActivity extends BaseActivity {
    private RecyclerView list;
    private ForecastWeatherViewModel viewModel;
    private EventListener<String> titleObserver = title -> updateTitle(title);
    /**
     * Needs both list and its adapter, so it is added only after both are set in doCreate.
     */
    private EventListener<Integer> itemObserver = index -> this.list.getAdapter().notifyItemChanged(index);

    public ForecastWeatherSettingsActivity() {
        super(HostApp.getInstance().readySignal);
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private Unit showParameterDialog(DialogData dialogData) {
        showDialog(dialogData);
        return null;
    }

    private Unit finishActivity() {
        finish();
        return null;
    }

    private Unit handleSelectedIndex(Integer index) {
        this.viewModel.selectProvider(index);
        return null;
    }

    private void updateTitle(String title) {
        setTitle(title);
    }

    private void onConfirmYes(DialogInterface dialogInterface, int which) {
        this.viewModel.confirmDialog();
    }

    private void onConfirmNo(DialogInterface dialogInterface, int which) {
        this.viewModel.cancelDialog();
    }

    /**
     * Builds a new dialog for each request from the message text alone; Yes calls confirmDialog
     * and No calls cancelDialog.
     */
    private void showDialog(DialogData dialogData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(dialogData.message);
        builder.setPositiveButton(Localization.translate("Yes"), (dialogInterface, which) -> onConfirmYes(dialogInterface, which));
        builder.setNegativeButton(Localization.translate("No"), (dialogInterface, which) -> onConfirmNo(dialogInterface, which));
        builder.create().show();
    }

    @Override
    protected void doCreate(Bundle bundle) {
        setContentView(R.layout.forecast_weather_settings_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.viewModel = ViewModelProviders.of(this).get(ForecastWeatherViewModel.class);
        // Both callbacks are assigned before onViewCreated, so they are already in place when the
        // ViewModel starts.
        this.viewModel.showDialogCallback = dialogData -> onShowDialog(dialogData);
        this.viewModel.finishCallback = () -> onFinishRequested();
        this.viewModel.title.addListener(this.titleObserver);
        // No extras are passed here, unlike the location screen, which forwards its intent extras.
        this.viewModel.onViewCreated(null);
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
        // Removes the same listener instances that doCreate added.
        this.viewModel.title.removeListener(this.titleObserver);
        this.viewModel.onItemChanged.remove(this.itemObserver);
    }

    @Override
    public void onBackPressed() {
        // A true result keeps the screen open because the ViewModel handled the press.
        if (this.viewModel.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public Unit onShowDialog(DialogData dialogData) {
        showParameterDialog(dialogData);
        return null;
    }

    public Unit onFinishRequested() {
        finishActivity();
        return null;
    }

    public Unit onProviderSelected(Integer index) {
        handleSelectedIndex(index);
        return null;
    }
}
