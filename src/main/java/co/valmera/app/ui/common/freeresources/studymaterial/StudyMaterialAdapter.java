/*
 * Drives a RecyclerView whose positions list the shown folders first and the files after them, all
 * bound to the same row layout. Folders are kept in two lists: allFolders holds every loaded
 * folder, and folders holds what the current name and tag filter lets through. filter rebuilds the
 * second list from the first and reports the new count to the listener. Pages from the presenter
 * are appended to both lists, sorting reorders both, and row taps and option choices go back to
 * the host through ItemListener.
 */
package co.valmera.app.ui.common.freeresources.studymaterial;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.freeresources.FolderModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.common.pdfview.PdfViewerActivity;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.FileUtils;
import co.valmera.gca.R;

/**
 * Folders, then files, of a study-material level (or the folders of the videos tab). A folder opens on a tap; a file
 * opens in the document viewer. Managers get each row's options: a folder's edit and delete, a file's delete.
 * The videos tab filters its folders here by name (applySearch) and tags (setSelectedTags) and sorts them.
 */
public class StudyMaterialAdapter extends RecyclerView.Adapter<StudyMaterialAdapter.ViewHolder> {
    private static final int TYPE_FOLDER = 0;
    private static final int TYPE_FILE = 1;

    private final Context context;
    /**
     * Every folder loaded so far, starting as a copy of the constructor's list; filter and sort
     * read it.
     */
    private final ArrayList<FolderModel> allFolders;
    /**
     * Starts as the caller's own list, so setFolders and clearItems also change the caller's list
     * until the first filter puts a new list here.
     */
    private ArrayList<FolderModel> folders;
    /**
     * Also the caller's list, and files are never filtered.
     */
    private final ArrayList<Attachment> attachments;
    private final ItemListener listener;
    private boolean canManage;
    private boolean showOptions;
    private boolean freeResource;
    private boolean hasStoragePermission;
    private String searchQuery;
    private ArrayList<NameId> selectedTags = new ArrayList<>();

    public StudyMaterialAdapter(Context context, ArrayList<FolderModel> folders, ArrayList<Attachment> attachments, ItemListener listener) {
        this.context = context;
        this.allFolders = new ArrayList<>(folders);
        this.folders = folders;
        this.attachments = attachments;
        this.listener = listener;
    }

    /**
     * Rebinds because option visibility is set during binding.
     */
    public void setCanManage(boolean canManage) {
        this.canManage = canManage;
        notifyDataSetChanged();
    }

    public void setShowOptions(boolean showOptions) {
        this.showOptions = showOptions;
        notifyDataSetChanged();
    }

    /**
     * Read only at click time, so setting it needs no rebind, and the same goes for
     * hasStoragePermission.
     */
    public void setFreeResource(boolean freeResource) {
        this.freeResource = freeResource;
    }

    public void setHasStoragePermission(boolean hasStoragePermission) {
        this.hasStoragePermission = hasStoragePermission;
    }

    /** A page of folders, added after those shown. */
    public void setFolders(ArrayList<FolderModel> page, String searchQuery) {
        // The query is only stored, and the new page is appended unfiltered after whatever the
        // current filter shows.
        this.searchQuery = searchQuery;
        allFolders.addAll(page);
        folders.addAll(page);
        notifyDataSetChanged();
    }

    /** A page of files, added after those shown. */
    public void setAttachments(ArrayList<Attachment> page, String searchQuery) {
        this.searchQuery = searchQuery;
        attachments.addAll(page);
        notifyDataSetChanged();
    }

    public void clearItems() {
        allFolders.clear();
        folders.clear();
        attachments.clear();
        notifyDataSetChanged();
    }

    /** Folders whose name holds the text (null: all). */
    public void applySearch(String query) {
        searchQuery = query;
        filter();
    }

    /** Folders carrying any selected tag (none selected: all). */
    public void setSelectedTags(ArrayList<NameId> tags) {
        selectedTags = tags == null ? new ArrayList<>() : tags;
        filter();
    }

    private void filter() {
        ArrayList<FolderModel> shown = new ArrayList<>();
        for (FolderModel folder : allFolders) {
            // A case-insensitive substring match under US locale rules. With the query arc, a
            // folder named Archive passes and Notes does not.
            if (searchQuery != null && !folder.getName().toLowerCase(Locale.US).contains(searchQuery.toLowerCase(Locale.US)))
                continue;
            if (matchesTags(folder)) shown.add(folder);
        }
        folders = shown;
        notifyDataSetChanged();
        // The count includes files, which filter leaves untouched.
        listener.onItemCountChanged(getItemCount());
        listener.onEmptyStateRequested();
    }

    /**
     * True when no tag is selected, or when the folder carries at least one selected tag. With A
     * selected and B not, a folder tagged only B is hidden.
     */
    private boolean matchesTags(FolderModel folder) {
        boolean anySelected = false;
        for (NameId tag : selectedTags) {
            if (!tag.isSelected()) continue;
            anySelected = true;
            // List.contains uses NameId's equals, so a match depends on how that class compares.
            if (folder.getTags().contains(tag)) return true;
        }
        return !anySelected;
    }

    /** "NAME": by name; "RECENT": newest first. */
    public void sort(String sortType) {
        // Any value other than NAME, null included, sorts newest first by createdAt.
        Comparator<FolderModel> order = "NAME".equals(sortType)
                ? (a, b) -> a.getName().compareToIgnoreCase(b.getName())
                : (a, b) -> Long.compare(b.getCreatedAt(), a.getCreatedAt());
        Collections.sort(allFolders, order);
        // Both lists are sorted so that the next filter keeps the order, and files keep theirs.
        Collections.sort(folders, order);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return folders.size() + attachments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 folders, positions 0 to 2 are folders and positions 3 onwards are files.
        return position < folders.size() ? TYPE_FOLDER : TYPE_FILE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_attachment_detail_ui, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Either flag shows the options icon on every row, folder or file.
        boolean options = canManage || showOptions;
        holder.iv_options.setVisibility(options ? View.VISIBLE : View.GONE);
        // The listener's answer decides whether the long press is consumed.
        holder.itemView.setOnLongClickListener(v -> listener.isMultiSelectMode());
        if (getItemViewType(position) == TYPE_FOLDER) {
            FolderModel folder = folders.get(position);
            holder.tv_name.setText(folder.getName());
            // A tagged folder shows its tags in place of its creator's name.
            holder.tv_owner.setText(folder.getTags().isEmpty() ? folder.getCreatedByName() : DateUtils2.joinNames(folder.getTags()));
            holder.iv_icon.setImageResource(R.drawable.ic_folder);
            holder.itemView.setOnClickListener(v -> listener.openFolder(folder));
            holder.iv_options.setOnClickListener(v -> {
                PopupMenu menu = new PopupMenu(context, v);
                menu.getMenuInflater().inflate(R.menu.menu_edit_delete, menu.getMenu());
                menu.setOnMenuItemClickListener(item -> {
                    if (item.getItemId() == R.id.option_edit) listener.onFolderEditRequested(folder);
                    else if (item.getItemId() == R.id.option_delete) listener.onFolderClicked(folder);
                    return true;
                });
                menu.show();
            });
        } else {
            // Files follow folders, so with 3 folders, position 4 is file index 1.
            Attachment attachment = attachments.get(position - folders.size());
            // Without a file name, the url's last path segment is shown, so …/notes/a.pdf gives
            // a.pdf.
            String name = attachment.getFileName() != null ? attachment.getFileName()
                    : attachment.getUrl().substring(attachment.getUrl().lastIndexOf('/') + 1);
            holder.tv_name.setText(name);
            holder.tv_owner.setText(attachment.getCreatedByName());
            // The icon is chosen by the extension with its dot, such as .pdf here, or by an empty
            // one when the name has none.
            holder.iv_icon.setImageResource(FileUtils.getFileIcon(name.contains(".") ? name.substring(name.lastIndexOf('.')) : ""));
            holder.itemView.setOnClickListener(v -> {
                // Batch files need storage permission first, while free resources open straight
                // away.
                if (!freeResource && !hasStoragePermission) {
                    listener.onStoragePermissionRequired();
                    return;
                }
                context.startActivity(new Intent(context, PdfViewerActivity.class)
                        .putExtra("PARAM_DOC_URL", attachment.getUrl()).putExtra("PARAM_DOC_NAME", name));
            });
            // A file's options icon asks for removal at once, with no menu.
            holder.iv_options.setOnClickListener(v -> listener.onAttachmentRemoveRequested(attachment));
        }
    }

    /**
     * One holder type serves both row kinds, so binding sets every view each time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_name;
        final TextView tv_owner;
        final ImageView iv_options;
        final ImageView iv_icon;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_attachment_name);
            tv_owner = itemView.findViewById(R.id.tv_folder_owner);
            iv_options = itemView.findViewById(R.id.iv_options);
            iv_icon = itemView.findViewById(R.id.iv_attachment_icon);
        }
    }

    /** What the list's host does with a row. */
    public interface ItemListener {
        void openFolder(FolderModel folder);

        /** The folder's delete option. */
        void onFolderClicked(FolderModel folder);

        void onFolderEditRequested(FolderModel folder);

        void onAttachmentRemoveRequested(Attachment attachment);

        /** A long press: true when it was taken. */
        boolean isMultiSelectMode();

        void onSelectionCleared();

        void onItemCountChanged(int count);

        /** The batch code events are logged under. */
        default String getToolbarTitle() {
            return null;
        }

        /**
         * By default nothing happens, so a host that does not override this leaves a batch file's
         * tap without effect while permission is missing.
         */
        default void onStoragePermissionRequired() {
        }

        /**
         * Called after every filter, once the new count has been reported.
         */
        default void onEmptyStateRequested() {
        }
    }
}
