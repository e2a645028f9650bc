/*
 * Wires a StudyMaterialFragment to its inflated layout. The constructor looks up each required
 * view by id, stores it in the fragment's fields, and attaches debounced click listeners that
 * forward taps to the fragment's handler methods. The five view fields keep the clickable views so
 * that unbind can detach their listeners later. unbind may run only once after the constructor; it
 * nulls every fragment field and listener so the views and the fragment stop referencing each
 * other.
 */
package co.valmera.app.ui.common.freeresources.studymaterial;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StudyMaterialFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null, and that is how a second unbind call is
   * detected.
   */
  public StudyMaterialFragment target;

  /**
   * Clickable views are held here as well as in the fragment's fields, because unbind nulls the
   * fragment fields first and still needs these references to remove the listeners.
   */
  public View viewLayoutSearch;

  public View viewBtnAddFolder;

  public View viewLlSortType;

  public View viewLlFilter;

  public View viewBtnAddStudyMaterial;

  /**
   * Each findRequired call throws if the id is absent from source, so a layout missing any of
   * these views fails at bind time instead of leaving a null field to fail later.
   */
  public StudyMaterialFragment_ViewBinding(final StudyMaterialFragment target, View source) {
    this.target = target;

    View view;
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'nestedScrollView'", NestedScrollView.class);
    // A view that is both a field and a click target is fetched once untyped, cast for the field,
    // then kept for unbind; the description string names both uses so a failed lookup reports
    // each.
    view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
    target.layout_search = Utils.castView(view, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
    viewLayoutSearch = view;
    // The debouncing listener suppresses rapid repeat taps, so each burst reaches onSearchClicked
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClicked();
      }
    });
    target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
    target.layout_header = Utils.findRequiredView(source, R.id.layout_header, "field 'layout_header'");
    view = Utils.findRequiredView(source, R.id.btn_add_folder, "field 'btn_add_folder' and method 'onAddFolderClicked'");
    target.btn_add_folder = Utils.castView(view, R.id.btn_add_folder, "field 'btn_add_folder'", Button.class);
    viewBtnAddFolder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddFolderClicked();
      }
    });
    target.tv_heading = Utils.findRequiredViewAsType(source, R.id.tv_heading, "field 'tv_heading'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_sort_type, "field 'll_sort_type' and method 'onSortClicked'");
    // ll_sort_type is stored as a plain View, so no cast step is needed, unlike layout_search and
    // the buttons.
    target.ll_sort_type = view;
    viewLlSortType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSortClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_filter, "field 'll_filter' and method 'onFilterClick'");
    target.ll_filter = view;
    viewLlFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterClick();
      }
    });
    target.tv_sort_type = Utils.findRequiredViewAsType(source, R.id.tv_sort_type, "field 'tv_sort_type'", TextView.class);
    target.rv_study_material = Utils.findRequiredViewAsType(source, R.id.rv_study_material, "field 'rv_study_material'", RecyclerView.class);
    target.ll_study_material = Utils.findRequiredView(source, R.id.ll_study_material, "field 'll_study_material'");
    target.ll_no_study_material = Utils.findRequiredView(source, R.id.ll_no_study_material, "field 'll_no_study_material'");
    target.tv_empty_sub_msg = Utils.findRequiredViewAsType(source, R.id.tv_empty_sub_msg, "field 'tv_empty_sub_msg'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // This button routes to onAddFolderClicked, the same handler as btn_add_folder, so both
    // buttons trigger identical behaviour in the fragment.
    view = Utils.findRequiredView(source, R.id.btn_add_study_material, "field 'btn_add_study_material' and method 'onAddFolderClicked'");
    target.btn_add_study_material = Utils.castView(view, R.id.btn_add_study_material, "field 'btn_add_study_material'", Button.class);
    viewBtnAddStudyMaterial = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddFolderClicked();
      }
    });
    target.tv_no_results = Utils.findRequiredViewAsType(source, R.id.tv_no_results, "field 'tv_no_results'", TextView.class);
    target.rv_external_link = Utils.findRequiredView(source, R.id.rv_external_link, "field 'rv_external_link'");
    target.tv_external_link = Utils.findRequiredViewAsType(source, R.id.tv_external_link, "field 'tv_external_link'", TextView.class);
    // The external-link owner and name fields take the tv_folder_owner and tv_folder_name ids, so
    // those ids must exist in this layout.
    target.tv_external_link_owner = Utils.findRequiredViewAsType(source, R.id.tv_folder_owner, "field 'tv_external_link_owner'", TextView.class);
    target.tv_external_link_name = Utils.findRequiredViewAsType(source, R.id.tv_folder_name, "field 'tv_external_link_name'", TextView.class);
    target.iv_options = Utils.findRequiredViewAsType(source, R.id.iv_options, "field 'iv_options'", ImageView.class);
    target.tv_filter = Utils.findRequiredViewAsType(source, R.id.tv_filter, "field 'tv_filter'", TextView.class);
    target.iv_filter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'iv_filter'", ImageView.class);
  }

  @Override
  public void unbind() {
    StudyMaterialFragment target = this.target;
    // A second call throws here because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled in the same order they were assigned in the constructor.
    target.swipe_refresh_layout = null;
    target.nestedScrollView = null;
    target.layout_search = null;
    target.search_view = null;
    target.tv_search = null;
    target.layout_header = null;
    target.btn_add_folder = null;
    target.tv_heading = null;
    target.ll_sort_type = null;
    target.ll_filter = null;
    target.tv_sort_type = null;
    target.rv_study_material = null;
    target.ll_study_material = null;
    target.ll_no_study_material = null;
    target.tv_empty_sub_msg = null;
    target.tv_title = null;
    target.btn_add_study_material = null;
    target.tv_no_results = null;
    target.rv_external_link = null;
    target.tv_external_link = null;
    target.tv_external_link_owner = null;
    target.tv_external_link_name = null;
    target.iv_options = null;
    target.tv_filter = null;
    target.iv_filter = null;

    // Removing each listener drops the anonymous class that holds the final target reference
    // captured in the constructor; without this step the views would keep the fragment reachable.
    viewLayoutSearch.setOnClickListener(null);
    viewLayoutSearch = null;
    viewBtnAddFolder.setOnClickListener(null);
    viewBtnAddFolder = null;
    viewLlSortType.setOnClickListener(null);
    viewLlSortType = null;
    viewLlFilter.setOnClickListener(null);
    viewLlFilter = null;
    viewBtnAddStudyMaterial.setOnClickListener(null);
    viewBtnAddStudyMaterial = null;
  }
}
