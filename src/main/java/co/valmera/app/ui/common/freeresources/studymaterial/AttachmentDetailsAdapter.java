/*
 * A RecyclerView adapter lists attachments with name filtering, highlighting of the search match,
 * sorting, a per-row delete menu and open-or-download on tap. filterByName replaces
 * filteredAttachments, which every bind, count and click reads. With a null query,
 * filteredAttachments points back at the very list object passed in, so sorting then reorders the
 * caller's list too. A row tap opens a local file or an already downloaded file, or starts a
 * download through DownloadManager keyed by downloadKey. The downloading set keeps each row's
 * progress bar right as rows are recycled. Each data change is followed by notifyDataSetChanged
 * and, when a listener is set, onDataChanged.
 */
package co.valmera.app.ui.common.freeresources.studymaterial;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.gca.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

import co.valmera.app.ui.common.resources.attachments.DownloadCallback;
import co.valmera.app.utils.DownloadManager;
import co.valmera.app.utils.FileUtils;

public class AttachmentDetailsAdapter extends RecyclerView.Adapter<AttachmentDetailsAdapter.ViewHolder> {

    /**
     * When false, a row tap only calls listener.onItemClicked; when true, the tap opens or
     * downloads the attachment.
     */
    public boolean selectionEnabled = false;
    public boolean optionsEnabled = false;

    public Context context;
    public LayoutInflater inflater;
    public ArrayList<Attachment> attachments;
    /**
     * The same object as attachments until filterByName builds a new list.
     */
    public ArrayList<Attachment> filteredAttachments;
    public AttachmentActionListener listener;
    public String searchQuery = null;
    /**
     * Passed to every DownloadManager call for checking, fetching and downloading a file.
     */
    public String downloadKey;
    // Attachments whose download from a row is running; a row shows its bar only for these.
    public HashSet<Attachment> downloading = new HashSet<>();

    public AttachmentDetailsAdapter(Context context, ArrayList<Attachment> attachments, AttachmentActionListener listener, String key) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.attachments = attachments;
        this.filteredAttachments = attachments;
        this.downloadKey = key;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_attachment_detail_ui, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The displayed name is the last path segment of the local path if one is set, else the
        // file name, else the last segment of the URL; for example, a local path of
        // "files/docs/a.pdf" shows "a.pdf".
        final Attachment attachment = filteredAttachments.get(position);
        String name;
        if (TextUtils.isEmpty(attachment.getLocalPath())) {
            if (TextUtils.isEmpty(attachment.getFileName())) {
                name = getFileNameFromPath(attachment.getUrl());
            } else {
                name = attachment.getFileName();
            }
        } else {
            name = getFileNameFromPath(attachment.getLocalPath());
        }
        holder.tv_attachment_owner.setText(attachment.getCreatedByName());
        if (this.searchQuery != null) {
            //case insensitive search
            int s = name.toLowerCase(Locale.US).indexOf(searchQuery.toLowerCase(Locale.US));
            int e = s + searchQuery.length();
            if (s != -1) {
                Spannable spannable = new SpannableString(name);
                // A single empty state set matches every view state, so the one color always
                // applies.
                ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{context.getResources().getColor(R.color.colorPrimary)});
                // Size -1 and a null family keep the text's own size and font; only weight and
                // color change.
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);
                spannable.setSpan(highlightSpan, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tv_attachment_name.setText(spannable);
            } else {
                holder.tv_attachment_name.setText(name);
            }
        } else {
            holder.tv_attachment_name.setText(name);
        }
        if (optionsEnabled) {
            holder.iv_options.setVisibility(View.VISIBLE);
            // The listener is set on every bind so the menu acts on the attachment now shown, not
            // on one from before the row was recycled.
            holder.iv_options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAttachmentMenu(attachment, holder.iv_options);
                }
            });
        } else {
            holder.iv_options.setVisibility(View.GONE);
        }

        //set the attachment icon;
        String extension = TextUtils.isEmpty(attachment.getLocalPath()) ? getFileExtension(attachment.getUrl()) : getFileExtension(attachment.getLocalPath());
        holder.iv_attachment_icon.setImageResource(FileUtils.getFileIcon(extension));
        // Set in both directions because holders are reused, so a row must not keep another item's
        // bar.
        holder.progressBar.setVisibility(downloading.contains(attachment) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return filteredAttachments.size();
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    public String getFileNameFromPath(String url) {
        // With no slash, lastIndexOf gives -1 and the whole string is returned; "a/b/report.docx"
        // gives "report.docx".
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public String getFileExtension(String path) {
        // The path must contain a dot: "report.docx" gives ".docx", while a path with no dot makes
        // substring(-1) throw StringIndexOutOfBoundsException.
        return path.substring(path.lastIndexOf("."));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_attachment_name)
        public TextView tv_attachment_name;

        @BindView(R.id.tv_folder_owner)
        public TextView tv_attachment_owner;

        @BindView(R.id.iv_options)
        public ImageView iv_options;

        @BindView(R.id.iv_attachment_icon)
        public ImageView iv_attachment_icon;

        @BindView(R.id.progress_bar)
        public ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A holder being removed, or one whose data change is still pending layout,
                    // has no position, so the tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;

                    if (!selectionEnabled) {
                        listener.onItemClicked();
                    } else {
                        // A visible bar marks a download already running for this row, so a repeat
                        // tap only shows a toast.
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            Toast.makeText(context, "Downloading please wait!!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Attachment attachment = filteredAttachments.get(getAdapterPosition());
                        if (attachment.getLocalPath() != null) {
                            FileUtils.openFile(context, new File(attachment.getLocalPath()));
                        } else {
                            // An earlier download stored under the same key is opened instead of
                            // being fetched again.
                            if (DownloadManager.INSTANCE.isDownloaded(context, attachment, downloadKey)) {
                                FileUtils.openFile(context, DownloadManager.INSTANCE.getFile(context, attachment, downloadKey));
                            } else {
                                // The bar is shown at once and the attachment is recorded, so a
                                // rebind of this row keeps the bar until onDownloadEnded.
                                progressBar.setVisibility(View.VISIBLE);
                                downloading.add(attachment);
                                DownloadManager.INSTANCE.download(context, attachment, downloadKey, new DownloadCallback(ViewHolder.this, attachment));
                                Toast.makeText(context, "Downloading..", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
        }

        /** The download of this attachment ended: the row that now shows it, if any, drops its bar. */
        public void onDownloadEnded(Attachment attachment) {
            // Removing an attachment that is not in the set changes nothing.
            downloading.remove(attachment);
            // A full refresh is used because the holder that started the download may now show a
            // different item; each rebind checks downloading again.
            notifyDataSetChanged();
        }
    }

    public void setOptionsEnabled(boolean optionsEnabled) {
        this.optionsEnabled = optionsEnabled;
    }

    public final void showAttachmentMenu(final Attachment attachment, View view) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        // Reuses the single-option menu and renames its one item to "Delete".
        popupMenu.getMenuInflater().inflate(R.menu.menu_single_option, popupMenu.getMenu());
        MenuItem option1 = popupMenu.getMenu().findItem(R.id.option_1);
        option1.setTitle("Delete");
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.option_1) {
                    // With no listener, choosing Delete does nothing, though the click is still
                    // reported as handled.
                    if (listener != null) {
                        listener.onDeleteAttachment(attachment);
                    }
                }
                return true;
            }
        });
        popupMenu.show();
    }

    public void filterByName(String query) {
        searchQuery = query;
        // A null query restores the full list. An empty query keeps every attachment whose file
        // name is non-null, since every string starts with "".
        if (query != null) {
            // case insensitive search
            ArrayList<Attachment> searched = new ArrayList<>();
            for (Attachment attachment : attachments) {
                // Matches a prefix of getFileName only, so an attachment with no file name never
                // matches, even though its row shows a name taken from the URL or local path.
                if (attachment.getFileName() != null && attachment.getFileName().toLowerCase().startsWith(query.toLowerCase())) {
                    searched.add(attachment);
                }
            }
            // A new list, so sorting search results leaves attachments in its own order.
            this.filteredAttachments = searched;
        } else {
            this.filteredAttachments = attachments;
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    public void setHeaderVisible(boolean isVisible) {

    }

    /**
     * Callbacks to the host: a row tap while selection is off, Delete chosen from a row's menu,
     * and any change in the listed data.
     */
    public interface AttachmentActionListener {
        public void onItemClicked();

        public void onDeleteAttachment(Attachment attachment);

        public void onDataChanged();
    }

    public void sortAttachments(String sortType) {
        // A null sortType throws NullPointerException from the string switch; values other than
        // "RECENT" and "NAME" change nothing and notify no one.
        switch (sortType) {
            case "RECENT":
                Collections.sort(filteredAttachments, new Comparator<Attachment>() {
                    @Override
                    public int compare(Attachment o1, Attachment o2) {
                        // every pair compares equal, so the current order is kept
                        return 0;
                    }
                });
                // The list and listener are still notified even though the order stays the same.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onDataChanged();
                }
                break;


            case "NAME":
                Collections.sort(filteredAttachments, new Comparator<Attachment>() {
                    @Override
                    public int compare(Attachment o1, Attachment o2) {
                        // Names are chosen the same way as in onBindViewHolder, so the order
                        // follows the text each row shows.
                        String file1, file2;
                        if (TextUtils.isEmpty(o1.getLocalPath())) {
                            if (TextUtils.isEmpty(o1.getFileName())) {
                                file1 = getFileNameFromPath(o1.getUrl());
                            } else {
                                file1 = o1.getFileName();
                            }
                        } else {
                            file1 = getFileNameFromPath(o1.getLocalPath());
                        }

                        if (TextUtils.isEmpty(o2.getLocalPath())) {
                            if (TextUtils.isEmpty(o2.getFileName())) {
                                file2 = getFileNameFromPath(o2.getUrl());
                            } else {
                                file2 = o2.getFileName();
                            }
                        } else {
                            file2 = getFileNameFromPath(o2.getLocalPath());
                        }

                        // Case is ignored, so "apple.pdf" sorts before "Banana.pdf".
                        return file1.compareToIgnoreCase(file2);
                    }
                });
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onDataChanged();
                }
                break;
        }
    }
}
