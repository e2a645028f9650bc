/*
 * Lists a fee structure's instalments, lets each one be edited in a separate editor, and then
 * saves the whole structure. The structure arrives as a parcel and lives in one field. Tapping a
 * row opens the editor for a result with that row's index, and the returned instalment replaces
 * the one at that index. Saving first checks that the instalments add up to the structure's amount
 * to two decimals, then hands the structure to the presenter; onStructureSaved returns the
 * server's copy to the caller.
 */
package co.valmera.app.ui.tutor.feemanagement.structure.installments;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Locale;

import javax.inject.Inject;

import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.data.model.payments.structure.StructureInstalment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.constants.InstalmentTrigger;
import co.valmera.gca.R;

/**
 * A fee structure's instalments ("param_fee_structure", tax percent "PARAM_TAX_VALUE"): each opens the instalment editor;
 * saving needs them to add up to the structure's amount, then stores the structure ("PARAM_IS_UPDATING": by its id) and
 * answers it.
 */
public class StructureInstallmentsActivity extends BaseActivity implements StructureInstallmentsView {
    @Inject
    public StructureInstallmentsPresenter<StructureInstallmentsView> presenter;

    private FeeStructure structure;
    /**
     * The adapter is built on this same list, so showInstalments only clears and refills it before
     * notifyDataSetChanged.
     */
    private final ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_structure_installments);
        // Injection must come before setView, because presenter is null until then.
        activityComponent.inject(this);
        presenter.setView(this);
        structure = getIntent().getParcelableExtra("param_fee_structure");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Instalments");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ListView list = findViewById(R.id.lv_installments);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        // The tapped position goes out as PARAM_INDEX so the result can say which instalment to
        // replace, and 70 is the request code onActivityResult matches. The tax value is copied
        // from this screen's own intent, or 0 if it is absent.
        list.setOnItemClickListener((parent, view, position, id) -> startActivityForResult(new Intent(this, EditInstallmentActivity.class)
                .putExtra("PARAM_INDEX", position)
                .putExtra("PARAM_INSTALLMENT", structure.getInstalments().get(position))
                .putExtra("PARAM_TAX_TYPE", structure.getTaxType())
                .putExtra("PARAM_TAX_VALUE", getIntent().getFloatExtra("PARAM_TAX_VALUE", 0))
                .putExtra("PARAM_EZ_EMI_ALLOWED", structure.getEzEMIAllowed()), 70));
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
        showInstalments();
    }

    private void showInstalments() {
        rows.clear();
        for (int i = 0; i < structure.getInstalments().size(); i++) {
            StructureInstalment instalment = structure.getInstalments().get(i);
            // valueOf needs the stored trigger to be exactly the name of an InstalmentTrigger
            // constant, or it throws IllegalArgumentException.
            InstalmentTrigger trigger = InstalmentTrigger.valueOf(instalment.getTrigger());
            // For the second instalment of 500 the row reads "Instalment 2: ", the currency
            // symbol, "500.00, ", then the trigger value, a space and the trigger name. A
            // DATE_OF_JOINING trigger drops the value and its space.
            rows.add(String.format(Locale.ENGLISH, "Instalment %d: %s%.2f, %s%s", i + 1, getString(R.string.rupee_symbol), instalment.getAmount(),
                    trigger == InstalmentTrigger.DATE_OF_JOINING ? "" : instalment.getTriggerValue() + " ", trigger.getName()));
        }
        adapter.notifyDataSetChanged();
        ((TextView) findViewById(R.id.tv_structure_total)).setText(String.format(Locale.ENGLISH, "Total %s%.2f", getString(R.string.rupee_symbol), structure.getAmount()));
    }

    private void save() {
        double sum = 0;
        for (StructureInstalment instalment : structure.getInstalments()) sum += instalment.getAmount();
        // Both sides are rounded to hundredths before comparing, so 333.33 + 333.33 + 333.34,
        // whose double sum may land just under 1000, still matches 1000 because both round to
        // 100000. A sum of 999.50 against 1000 gives 99950 against 100000 and shows the error
        // instead.
        if (Math.round(sum * 100) != Math.round(structure.getAmount() * 100))
            showError(String.format(Locale.ENGLISH, "Instalments add up to %s%.2f, not %s%.2f", getString(R.string.rupee_symbol), sum,
                    getString(R.string.rupee_symbol), structure.getAmount()));
        else presenter.saveStructure(structure, getIntent().getBooleanExtra("PARAM_IS_UPDATING", false));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK answer to the editor request changes anything; a cancelled editor leaves the
        // structure as it was. The index falls back to 0 if the result lacks it.
        if (requestCode == 70 && resultCode == RESULT_OK) {
            StructureInstalment instalment = data.getParcelableExtra("PARAM_INSTALLMENT");
            structure.getInstalments().set(data.getIntExtra("PARAM_INDEX", 0), instalment);
            showInstalments();
        }
    }

    @Override
    public void onStructureSaved(FeeStructure saved) {
        // The caller gets the structure as the server returned it, under the same key it was
        // passed in with.
        setResult(RESULT_OK, new Intent().putExtra("param_fee_structure", saved));
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onDestroy() {
        // Detaching first lets the presenter's isViewAttached checks drop replies that arrive
        // after the screen is gone.
        presenter.detachView();
        super.onDestroy();
    }
}
