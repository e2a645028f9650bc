package co.valmera.app.ui.common.chatV2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ui.common.pdfview.PdfViewerActivity;
import co.valmera.app.data.model.chatV2.MessageStatus;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import co.valmera.app.ui.base.attachment.download.DownloadListener;
import co.valmera.app.ui.common.chat.window.ChatPresenter;
import co.valmera.app.ui.common.chat.window.ChatWindowView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.app.utils.DownloadManager;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.FileUtils;
import co.valmera.app.utils.ImageLoader;
import co.valmera.app.utils.ViewIds;
import co.valmera.app.utils.linkpreview.LinkMetadata;
import co.valmera.app.utils.linkpreview.LinkPreviewCallback;
import co.valmera.app.utils.linkpreview.LinkPreviewFetcher;

public class ChatWindowAdapterV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<MessageV2> messages;
    public LinkPreviewFetcher metaFetcher;
    public int unreadCount = -1;
    public boolean unreadMarked = false;
    public int unreadIndex;
    public PermissionListener permissionListener;
    public List<Integer> selectedIds = new ArrayList<>();

    public Analytics.ChatType chatType;

    public ChatPresenter<ChatWindowView> chatManager;
    public int currentUserId;
    public int unreadBase;


    public interface PermissionListener {
        void requestPermission();
    }

    public class ViewHolderText extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_unread_count)
        public TextView tv_unread_count;
        @BindView(R.id.message_layout_left)
        public LinearLayout message_layout_left;
        @BindView(R.id.message_left)
        public TextView message_left;
        @BindView(R.id.time_left)
        public TextView time_left;
        @BindView(R.id.sender_left)
        public TextView tvSenderLeft;
        @BindView(R.id.tvSeenRight)
        public TextView tvSeenRight;
        @BindView(R.id.iv_user_image)
        public CircularImageView ivUserImage;

        //url Left
        @BindView(R.id.rl_meta_layout_left)
        public RelativeLayout rl_meta_layout_left;
        @BindView(R.id.iv_meta_left)
        public ImageView iv_meta_left;
        @BindView(R.id.ll_meta_text_left)
        public LinearLayout ll_meta_text_left;
        @BindView(R.id.delete_image_right)
        public ImageView delete_image_right;
        @BindView(R.id.tv_meta_title_left)
        public TextView tv_meta_title_left;
        @BindView(R.id.tv_meta_description_left)
        public TextView tv_meta_description_left;
        @BindView(R.id.tv_meta_url_left)
        public TextView tv_meta_url_left;


        // right list views
        @BindView(R.id.ll_message_right)
        public LinearLayout ll_message_right;
        @BindView(R.id.message_layout_right)
        public RelativeLayout message_layout_right;
        @BindView(R.id.delete_image)
        public ImageView delete_image;
        @BindView(R.id.message_right)
        public TextView message_right;
        @BindView(R.id.time_right)
        public TextView time_right;
        @BindView(R.id.textViewTapToResend)
        public TextView textViewTapToResend;
        @BindView(R.id.message_container_right)
        public LinearLayout message_container_right;

        @BindView(R.id.imageSentStatus_right)
        public ImageView ivSentStatus;

        //RightLayoutUrl
        @BindView(R.id.rl_meta_layout_right)
        public RelativeLayout rl_meta_layout_right;
        @BindView(R.id.iv_meta_right)
        public ImageView iv_meta_right;
        @BindView(R.id.ll_meta_text_right)
        public LinearLayout ll_meta_text_right;
        @BindView(R.id.tv_meta_title_right)
        public TextView tv_meta_title_right;
        @BindView(R.id.tv_meta_description_right)
        public TextView tv_meta_description_right;
        @BindView(R.id.tv_meta_url_right)
        public TextView tv_meta_url_right;


        // end right list views

        @BindView(R.id.date)
        public TextView date;

        public ViewHolderText(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick({R.id.message_layout_left, R.id.message_layout_right})
        public void onMessageClicked() {
            try {
                if (messages.get(getAdapterPosition()).isDeleted() != Analytics.YesNo.YES.getValue()) {
                    DeeplinkModel deeplink = messages.get(getAdapterPosition()).getDeeplink();
                    openDeeplink(deeplink, itemView.getContext());
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    public class ViewHolderMultimedia extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_unread_count)
        public TextView tv_unread_count;

        @BindView(R.id.sender_left)
        public TextView tvSenderLeft;

        @BindView(R.id.iv_user_image)
        public CircularImageView ivUserImage;

        @BindView(R.id.tvSeenRight)
        public TextView tvSeenRight;

        @BindView(R.id.message_layout_left)
        public LinearLayout message_layout_left;
        @BindView(R.id.message_width_change_layout_left_outer)
        public LinearLayout message_width_change_layout_left_outer;
        @BindView(R.id.message_width_change_layout_left_inner)
        public RelativeLayout message_width_change_layout_left_inner;
        @BindView(R.id.imageView_message_left)
        public ImageView imageView_message_left;
        @BindView(R.id.progress_bar_left)
        public ProgressBar progress_bar_left;
        @BindView(R.id.imageView_download_left)
        public ImageView imageView_download_left;
        @BindView(R.id.message_left)
        public TextView message_left;
        @BindView(R.id.time_left)
        public TextView time_left;
        @BindView(R.id.fabDoodleLeft)
        public FloatingActionButton fab_doodle_left;


        @BindView(R.id.message_layout_right)
        public RelativeLayout message_layout_right;
        @BindView(R.id.message_width_change_layout_right_outer)
        public LinearLayout message_width_change_layout_right_outer;
        @BindView(R.id.message_width_change_layout_right_inner)
        public RelativeLayout message_width_change_layout_right_inner;
        @BindView(R.id.imageView_message_right)
        public ImageView imageView_message_right;
        @BindView(R.id.progress_bar_right)
        public ProgressBar progress_bar_right;
        @BindView(R.id.imageView_download_right)
        public ImageView imageView_download_right;
        @BindView(R.id.message_right)
        public TextView message_right;
        @BindView(R.id.time_right)
        public TextView time_right;
        @BindView(R.id.textViewTapToResend)
        public TextView textViewTapToResend;
        @BindView(R.id.message_layout_resend_click_right)
        public LinearLayout message_layout_resend_click_right;
        @BindView(R.id.fabDoodleRight)
        public FloatingActionButton fab_doodle_right;

        @BindView(R.id.date)
        public TextView date;

        @BindView(R.id.deletedMsgRight)
        public TextView deletedMsgRight;

        @BindView(R.id.deletedMsgLeft)
        public TextView deletedMsgLeft;

        public ViewHolderMultimedia(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick({R.id.message_layout_left, R.id.message_layout_right, R.id.message_layout_resend_click_right,
                R.id.message_layout_resend_click_left})
        public void onMessageClicked() {
            try {
                if (messages.get(getAdapterPosition()).isDeleted() != Analytics.YesNo.YES.getValue()) {
                    DeeplinkModel deeplink = messages.get(getAdapterPosition()).getDeeplink();
                    openDeeplink(deeplink, itemView.getContext());
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @OnClick({R.id.message_width_change_layout_left_inner, R.id.imageView_download_left})
        public void onImageDownloadLeftClicked() {
            if (messages.get(getAdapterPosition()).isDeleted() == Analytics.YesNo.YES.getValue()) {
                return;
            }
            final int position = getAdapterPosition();
            if (position == -1) {
                return;
            }
            if (imageView_download_left.getVisibility() == View.VISIBLE) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    String url = messages.get(position).getMessageAttachmentUrl();
                    chatManager.downloadAttachment(url, new DownloadListener() {
                        @Override
                        public void onDownloaded(String path) {
                            if (FileUtils.isImage(chatManager.getAttachmentExtension(messages.get(position)))) {
                                ImageLoader.loadImage(imageView_message_left, path);
                            }
                            chatManager.saveDownloadedFilePath(messages.get(position).getMessageId(), path);
                            progress_bar_left.setVisibility(View.GONE);
                            notifyItemChanged(position);
                        }

                        @Override
                        public void onDownloadFailed(String error) {
                            progress_bar_left.setVisibility(View.GONE);
                            imageView_download_left.setVisibility(View.VISIBLE);
                            // open the document from its URL instead
                            Intent intent = new Intent(context, PdfViewerActivity.class);
                            intent.putExtra("PARAM_DOC_URL", url);
                            context.startActivity(intent);
                        }
                    });
                    progress_bar_left.setVisibility(View.VISIBLE);
                    imageView_download_left.setVisibility(View.GONE);
                } else {
                    if (permissionListener != null) {
                        permissionListener.requestPermission();
                    }
                }
            } else {
                if (progress_bar_left.getVisibility() == View.VISIBLE) {
                    Toast.makeText(context, "Downloading...", Toast.LENGTH_SHORT).show();
                } else {
                    chatManager.openAttachment(messages.get(position));
                }
            }
        }

        @OnClick({R.id.fabDoodleLeft, R.id.fabDoodleRight})
        public void onDoodleOptionClicked() {
            final int position = getAdapterPosition();
            if (position == -1) {
                return;
            }
            if (progress_bar_left.getVisibility() == View.VISIBLE || progress_bar_right.getVisibility() == View.VISIBLE) {
                Toast.makeText(context, "In progress...", Toast.LENGTH_SHORT).show();
                return;
            }

            String url = messages.get(position).getMessageAttachmentUrl();
            String path = messages.get(position).getMessageAttachmentLocalPath();
            String downloadPath = chatManager.getDownloadedFilePath(messages.get(position).getMessageId());
            if (path != null && !TextUtils.isEmpty(path) && new File(path).exists()) {
                chatManager.openDoodleEditor(path);
            } else if (downloadPath != null && !TextUtils.isEmpty(downloadPath) && new File(downloadPath).exists()) {
                chatManager.openDoodleEditor(downloadPath);
            } else if (url != null && !TextUtils.isEmpty(url)) {
                Attachment attachment = new Attachment();
                attachment.setUrl(url);
                File file = DownloadManager.INSTANCE.getFile(context, attachment);
                if (file != null) {
                    chatManager.openDoodleEditor(file.getAbsolutePath());
                }
            }
        }

        @OnClick({R.id.message_width_change_layout_right_inner, R.id.imageView_download_right})
        public void onImageDownloadRightClicked() {
            if (messages.get(getAdapterPosition()).isDeleted() == Analytics.YesNo.YES.getValue()) {
                return;
            }
            final int position = getAdapterPosition();
            if (position == -1) {
                return;
            }
            if (imageView_download_right.getVisibility() == View.VISIBLE) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    String url = messages.get(position).getMessageAttachmentUrl();
                    chatManager.downloadAttachment(url, new DownloadListener() {
                        @Override
                        public void onDownloaded(String path) {
                            if (FileUtils.isImage(chatManager.getAttachmentExtension(messages.get(position)))) {
                                ImageLoader.loadImage(imageView_message_right, path);
                            }
                            progress_bar_right.setVisibility(View.GONE);
                            chatManager.saveDownloadedFilePath(messages.get(position).getMessageId(), path);
                            notifyItemChanged(position);
                        }

                        @Override
                        public void onDownloadFailed(String error) {
                            progress_bar_right.setVisibility(View.GONE);
                            imageView_download_right.setVisibility(View.VISIBLE);
                        }
                    });
                    progress_bar_right.setVisibility(View.VISIBLE);
                    imageView_download_right.setVisibility(View.GONE);
                } else {
                    if (permissionListener != null) {
                        permissionListener.requestPermission();
                    }
                }
            } else {
                if (progress_bar_right.getVisibility() == View.VISIBLE) {
                    Toast.makeText(context, "Downloading...", Toast.LENGTH_SHORT).show();
                } else {
                    chatManager.openAttachment(messages.get(position));
                }
            }
        }
    }

    public ChatWindowAdapterV2() {
    }


    public MessageV2 getItem(int position) {
        return messages.get(position);
    }

    public void removeMessages(List<Integer> messageIds) {
        ArrayList<MessageV2> toRemove = new ArrayList<>();
        for (Integer messageId : messageIds) {
            for (MessageV2 message : messages) {
                if (messageId == message.getMessageId()) {
                    toRemove.add(message);
                }
            }
        }
        messages.removeAll(toRemove);
        if (toRemove.size() > 0) {
            notifyDataSetChanged();
        }
    }

    public void markMessageRead(int lastSeenMessageId) {
        if (messages != null && messages.size() > 0 && messages.get(0).getMessageId() == lastSeenMessageId) {
            messages.get(0).setMessageStatus(MessageStatus.READ.getStatus());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // message types 1 and -1 use the plain text layout (1011), all others the multimedia one (1022)
        if (messages.get(position).getMessageType() == 1 || messages.get(position).getMessageType() == -1) {
            return 1011;
        } else {
            return 1022;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(context);

        if (viewType == 1011) {
            View view = inflater.inflate(R.layout.layout_chat_message_item, parent, false);
            viewHolder = new ViewHolderText(view);
        } else {
            View view = inflater.inflate(R.layout.layout_chat_message_multimedia_item, parent, false);
            viewHolder = new ViewHolderMultimedia(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1011) {
            bindTextViewHolder(holder, position);
        } else {
            bindMultimediaViewHolder(holder, position);
        }
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    public void setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    public final void bindTextViewHolder(final RecyclerView.ViewHolder holderTemp, int position) {
        final ViewHolderText holder = (ViewHolderText) holderTemp;
        final MessageV2 message = messages.get(position);
        if (message.getUserId() == currentUserId) {
            if (!unreadMarked) {
                unreadIndex++;
                unreadBase++;
            }
            holder.message_layout_left.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(message.getMessageText()) && message.isDeleted() != Analytics.YesNo.YES.getValue()) {
                holder.message_right.setText(message.getMessageText().trim());
                holder.ll_message_right.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_message_shape_right));

                holder.time_right.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.message_right.setTextColor(ContextCompat.getColor(context, R.color.white));

                holder.delete_image.setVisibility(View.GONE);
                if (message.getDeeplink() != null) {
                    holder.message_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openDeeplink(message.getDeeplink(), context);
                        }
                    });
                }
            }
            if(!TextUtils.isEmpty(message.getMessageText()) && message.isDeleted() == Analytics.YesNo.YES.getValue()) {
                holder.ll_message_right.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_message_shape_left));
                SpannableString spannable = new SpannableString(message.getMessageText().trim());
                spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannable.length(), 0);
                holder.message_right.setText(spannable);

                holder.time_right.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.message_right.setTextColor(ContextCompat.getColor(context, R.color.black));

                holder.delete_image.setVisibility(View.VISIBLE);
            }

            bindLinkPreview(holder, true);
            holder.time_right.setText(chatManager.getFormattedTime(message.getMessageTime()));

            holder.message_layout_right.setVisibility(View.VISIBLE);

            if (message.getMessageStatus() == MessageStatus.NOT_SENT.getStatus()) {
                holder.ivSentStatus.setVisibility(View.VISIBLE);
            } else {
                holder.ivSentStatus.setVisibility(View.GONE);
            }
            if(position == 0 && message.getMessageStatus() == MessageStatus.READ.getStatus()) {
                holder.tvSeenRight.setVisibility(View.VISIBLE);
            } else {
                holder.tvSeenRight.setVisibility(View.GONE);
            }
        } else {

            holder.message_layout_right.setVisibility(View.GONE);
            ImageLoader.loadUserImage(holder.ivUserImage, message.getUserImageUrl(), message.getUserName());

            if(!TextUtils.isEmpty(message.getUserName())) {
                holder.tvSenderLeft.setVisibility(View.VISIBLE);
                holder.tvSenderLeft.setText(message.getUserName());
            } else {
                holder.tvSenderLeft.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(message.getMessageText()) && message.isDeleted() != Analytics.YesNo.YES.getValue()) {
                holder.message_left.setText(message.getMessageText().trim());
                holder.delete_image_right.setVisibility(View.GONE);
                if (message.getDeeplink() != null) {
                    holder.message_left.setOnClickListener(view -> {
                        openDeeplink(message.getDeeplink(), context);
                    });
                }
            }
            if(!TextUtils.isEmpty(message.getMessageText()) && message.isDeleted() == Analytics.YesNo.YES.getValue()) {
                SpannableString spannable = new SpannableString(message.getMessageText().trim());
                spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannable.length(), 0);
                holder.message_left.setText(spannable);
                holder.delete_image_right.setVisibility(View.VISIBLE);
            }

            bindLinkPreview(holder, false);

            holder.time_left.setText(chatManager.getFormattedTime(message.getMessageTime()));

            holder.message_layout_left.setVisibility(View.VISIBLE);
        }
        if (unreadCount > 0 && (unreadIndex - 1) == position) {
            unreadMarked = true;
            holder.tv_unread_count.setText(String.format(Locale.getDefault(), "%d UNREAD MESSAGE(S)", unreadCount));
            holder.tv_unread_count.setVisibility(View.VISIBLE);
        } else {
            holder.tv_unread_count.setVisibility(View.GONE);
        }

        holder.date.setText(chatManager.getFormattedDate(message.getMessageTime()));
        if (position != messages.size() - 1) {
            MessageV2 firstMessage = messages.get(position);
            MessageV2 secondMessage = messages.get(position + 1);
            if (chatManager.getFormattedDate(firstMessage.getMessageTime()).equals(chatManager.getFormattedDate(secondMessage.getMessageTime()))) {
                holder.date.setVisibility(View.GONE);
            } else {
                holder.date.setVisibility(View.VISIBLE);
            }

            if (secondMessage.getUserId() != message.getUserId() || message.getUserId() == currentUserId) {
                if (chatType == Analytics.ChatType.ONE_2_ONE) {
                    holder.tvSenderLeft.setVisibility(View.GONE);
                    holder.ivUserImage.setVisibility(View.GONE);
                } else {
                    holder.tvSenderLeft.setVisibility(View.VISIBLE);
                    holder.ivUserImage.setVisibility(View.VISIBLE);
                }
            } else {
                if (chatType == Analytics.ChatType.ONE_2_ONE) {
                    holder.ivUserImage.setVisibility(View.GONE);
                } else {
                    holder.ivUserImage.setVisibility(View.INVISIBLE);
                }
                holder.tvSenderLeft.setVisibility(View.GONE);
            }
        } else {
            if (chatType == Analytics.ChatType.ONE_2_ONE) {
                holder.tvSenderLeft.setVisibility(View.GONE);
                holder.ivUserImage.setVisibility(View.GONE);
            } else {
                holder.tvSenderLeft.setVisibility(View.VISIBLE);
                holder.ivUserImage.setVisibility(View.VISIBLE);
            }
            holder.date.setVisibility(View.VISIBLE);
        }

        // selection handling logic
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (selectedIds.contains(message.getMessageId())) {
                holder.itemView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.colorControlActivated)));
            } else {
                holder.itemView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
            }
        } else {
            if (selectedIds.contains(message.getMessageId())) {
                holder.itemView.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.colorControlActivated)));
            } else {
                holder.itemView.setBackground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
            }
        }
    }

    @SuppressLint({"RestrictedApi", "NewApi"})
    public final void bindMultimediaViewHolder(RecyclerView.ViewHolder holderTemp, final int position) {
        final ViewHolderMultimedia holder = (ViewHolderMultimedia) holderTemp;
        final MessageV2 message = messages.get(position);
        if (message.getUserId() == currentUserId) {
            if (!unreadMarked) {
                unreadIndex++;
                unreadBase++;
            }
            holder.message_layout_left.setVisibility(View.GONE);
            if (message.getMessageStatus() == MessageStatus.NOT_SENT.getStatus()) {
                holder.progress_bar_right.setVisibility(View.VISIBLE);
            } else {
                holder.progress_bar_right.setVisibility(View.GONE);
            }
            holder.fab_doodle_right.setVisibility(View.GONE);
            if(position == 0 && message.getMessageStatus() == MessageStatus.READ.getStatus()) {
                holder.tvSeenRight.setVisibility(View.VISIBLE);
            } else {
                holder.tvSeenRight.setVisibility(View.GONE);
            }

            if (chatManager.hasLocalAttachment(message)) {
                String path = chatManager.getDownloadedFilePath(message.getMessageId());
                if (TextUtils.isEmpty(path)) {
                    path = message.getMessageAttachmentLocalPath();
                }
                String extension = chatManager.getFileExtension(path);
                if (FileUtils.isImage(extension)) {
                    holder.imageView_message_right.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.imageView_message_right.setPadding(0, 0, 0, 0);
                    ImageLoader.loadImage(holder.imageView_message_right, new File(path).getAbsolutePath());
                    holder.fab_doodle_right.setVisibility(View.VISIBLE);
                } else if (FileUtils.isPdf(extension)) {
                    holder.imageView_message_right.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.imageView_message_right.setPadding(20, 20, 20, 20);
                    holder.imageView_message_right.setImageResource(FileUtils.getFileIcon(extension));
                } else if (FileUtils.isDocument(extension)) {
                    holder.imageView_message_right.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.imageView_message_right.setPadding(20, 20, 20, 20);
                    holder.imageView_message_right.setImageResource(FileUtils.getFileIcon(extension));
                } else if (FileUtils.isVideo(extension)) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ImageLoader.dpToPx(240.0f), ImageLoader.dpToPx(125.0f));
                    holder.message_width_change_layout_right_inner.setLayoutParams(params);
                    holder.imageView_message_right.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.imageView_message_right.setPadding(0, 0, 0, 0);
                    ImageLoader.loadImageWithFallback(holder.imageView_message_right, message.getMessageAttachmentUrl(), null);
                    holder.imageView_download_right.setVisibility(View.GONE);
                } else {
                    holder.imageView_message_right.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.imageView_message_right.setPadding(20, 20, 20, 20);
                    holder.imageView_message_right.setImageResource(R.drawable.ic_unknown_file);
                }
                holder.message_width_change_layout_right_inner.setVisibility(View.VISIBLE);
                holder.imageView_download_right.setVisibility(View.GONE);
            } else {

                if (chatManager.hasAttachmentUrl(message)) {
                    String url = message.getMessageAttachmentUrl();
                    String extension = chatManager.getAttachmentExtension(message);


                    Attachment attachment = new Attachment();
                    attachment.setUrl(url);

                    File file = DownloadManager.INSTANCE.getFile(context, attachment);
                    if (FileUtils.isImage(extension)) {
                        holder.imageView_message_right.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.imageView_message_right.setPadding(0, 0, 0, 0);
                        if (file != null && file.exists()) {
                            ImageLoader.loadImage(holder.imageView_message_right, file.getAbsolutePath());
                            holder.imageView_download_right.setVisibility(View.GONE);
                            holder.fab_doodle_right.setVisibility(View.VISIBLE);
                        } else {
                            String thumbUrl = chatManager.getThumbnailUrl(url);
                            Drawable drawable = ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.notification_placeholder);
                            ImageLoader.loadImageWithPlaceholder(holder.imageView_message_right, thumbUrl, drawable);
                            holder.imageView_download_right.setVisibility(View.VISIBLE);
                        }
                    } else if (FileUtils.isPdf(extension)) {
                        holder.imageView_message_right.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        holder.imageView_message_right.setPadding(20, 20, 20, 20);
                        holder.imageView_message_right.setImageResource(FileUtils.getFileIcon(extension));
                        if (file != null && file.exists()) {
                            holder.imageView_download_right.setVisibility(View.GONE);
                        } else {
                            holder.imageView_download_right.setVisibility(View.VISIBLE);
                        }
                    } else if (FileUtils.isDocument(extension)) {
                        holder.imageView_message_right.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        holder.imageView_message_right.setPadding(20, 20, 20, 20);
                        holder.imageView_message_right.setImageResource(FileUtils.getFileIcon(extension));
                        if (file != null && file.exists()) {
                            holder.imageView_download_right.setVisibility(View.GONE);
                        } else {
                            holder.imageView_download_right.setVisibility(View.VISIBLE);
                        }
                    } else if (FileUtils.isVideo(extension)) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ImageLoader.dpToPx(240.0f), ImageLoader.dpToPx(125.0f));
                        holder.message_width_change_layout_right_inner.setLayoutParams(params);
                        holder.imageView_message_right.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.imageView_message_right.setPadding(0, 0, 0, 0);
                        ImageLoader.loadImageWithFallback(holder.imageView_message_right, url, null);
                        holder.imageView_download_right.setVisibility(View.GONE);
                    } else {
                        holder.imageView_message_right.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        holder.imageView_message_right.setPadding(20, 20, 20, 20);
                        holder.imageView_message_right.setImageResource(R.drawable.ic_unknown_file);
                        if (file != null && file.exists()) {
                            holder.imageView_download_right.setVisibility(View.GONE);
                        } else {
                            holder.imageView_download_right.setVisibility(View.VISIBLE);
                        }
                    }

                    holder.message_width_change_layout_right_inner.setVisibility(View.VISIBLE);

                } else {
                    holder.message_width_change_layout_right_inner.setVisibility(View.GONE);
                }
            }
            if (message.getMessageText() != null && !TextUtils.isEmpty(String.valueOf(message.getMessageText()))) {
                holder.message_right.setText(message.getMessageText().trim());
                holder.message_right.setVisibility(View.VISIBLE);

                if (message.getDeeplink() != null && message.isDeleted() != Analytics.YesNo.YES.getValue()) {
                    holder.message_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openDeeplink(message.getDeeplink(), context);
                        }
                    });
                }
            } else {
                holder.message_right.setVisibility(View.GONE);
            }
            holder.time_right.setText(chatManager.getFormattedTime(message.getMessageTime()));

            if(message.isDeleted() == Analytics.YesNo.YES.getValue()) {
                holder.message_layout_right.setVisibility(View.GONE);
                holder.deletedMsgRight.setVisibility(View.VISIBLE);
                holder.deletedMsgRight.setText(message.getMessageText().trim());
            } else {
                holder.deletedMsgRight.setVisibility(View.GONE);
                holder.message_layout_right.setVisibility(View.VISIBLE);
            }
        } else {
            holder.message_layout_right.setVisibility(View.GONE);
            holder.fab_doodle_left.setVisibility(View.GONE);

            if (chatManager.hasAttachmentUrl(message)) {
                String url = message.getMessageAttachmentUrl();
                String extension = chatManager.getAttachmentExtension(message);

                Attachment attachment = new Attachment();
                attachment.setUrl(url);

                File file = DownloadManager.INSTANCE.getFile(context, attachment);
                if (FileUtils.isImage(extension)) {
                    holder.imageView_message_left.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.imageView_message_left.setPadding(0, 0, 0, 0);
                    holder.progress_bar_left.setVisibility(View.GONE);
                    if(file != null && file.exists()) {
                        ImageLoader.loadImage(holder.imageView_message_left, file.getAbsolutePath());
                        holder.imageView_download_left.setVisibility(View.GONE);
                        holder.fab_doodle_left.setVisibility(View.VISIBLE);
                    } else {
                        String thumbUrl = chatManager.getThumbnailUrl(url);
                        ImageLoader.loadImageWithPlaceholder(holder.imageView_message_left, thumbUrl,
                                ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.notification_placeholder));
                        holder.imageView_download_left.setVisibility(View.VISIBLE);
                    }

                } else if (FileUtils.isPdf(extension)) {
                    holder.imageView_message_left.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.imageView_message_left.setPadding(20, 20, 20, 20);
                    holder.imageView_message_left.setImageResource(FileUtils.getFileIcon(extension));
                    if(file != null && file.exists()) {
                        holder.imageView_download_left.setVisibility(View.GONE);
                    } else {
                        holder.imageView_download_left.setVisibility(View.VISIBLE);
                    }
                } else if (FileUtils.isDocument(extension)) {
                    holder.imageView_message_left.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.imageView_message_left.setPadding(20, 20, 20, 20);
                    holder.imageView_message_left.setImageResource(FileUtils.getFileIcon(extension));
                    if(file != null && file.exists()) {
                        holder.imageView_download_left.setVisibility(View.GONE);
                    } else {
                        holder.imageView_download_left.setVisibility(View.VISIBLE);
                    }
                } else if (FileUtils.isVideo(extension)) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ImageLoader.dpToPx(240.0f), ImageLoader.dpToPx(125.0f));
                    holder.message_width_change_layout_left_inner.setLayoutParams(params);
                    holder.imageView_message_left.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.imageView_message_left.setPadding(0, 0, 0, 0);
                    ImageLoader.loadImageWithFallback(holder.imageView_message_left, url, null);
                    holder.imageView_download_right.setVisibility(View.GONE);

                } else {
                    holder.imageView_message_left.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.imageView_message_left.setPadding(20, 20, 20, 20);
                    holder.progress_bar_left.setVisibility(View.GONE);
                    holder.imageView_message_left.setImageResource(R.drawable.ic_unknown_file);
                    if(file != null && file.exists()) {
                        holder.imageView_download_left.setVisibility(View.GONE);
                    } else {
                        holder.imageView_download_left.setVisibility(View.VISIBLE);
                    }
                }

                holder.message_width_change_layout_left_inner.setVisibility(View.VISIBLE);
            } else {
                holder.message_width_change_layout_left_inner.setVisibility(View.GONE);
            }

            holder.tvSenderLeft.setText(chatManager.getSenderName(message.getUserName()));
            if (chatType == Analytics.ChatType.GROUP) {
                holder.tvSenderLeft.setVisibility(View.VISIBLE);
            } else {
                holder.tvSenderLeft.setVisibility(View.GONE);
            }

            if (message.getMessageText() != null && !TextUtils.isEmpty(String.valueOf(message.getMessageText()))) {
                holder.message_left.setText(message.getMessageText().trim());
                holder.message_left.setVisibility(View.VISIBLE);
                if (message.getDeeplink() != null && message.isDeleted() != Analytics.YesNo.YES.getValue()) {
                    holder.message_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openDeeplink(message.getDeeplink(), context);
                        }
                    });
                }
            } else {
                holder.message_left.setVisibility(View.GONE);
            }
            holder.time_left.setText(chatManager.getFormattedTime(message.getMessageTime()));
            if(message.isDeleted() == Analytics.YesNo.YES.getValue()) {
                holder.message_layout_left.setVisibility(View.GONE);
                holder.deletedMsgLeft.setVisibility(View.VISIBLE);
                holder.deletedMsgLeft.setText(message.getMessageText().trim());
            } else {
                holder.deletedMsgLeft.setVisibility(View.GONE);
                holder.message_layout_left.setVisibility(View.VISIBLE);
            }
        }

        if (unreadCount > 0 && (unreadIndex - 1) == position) {
            unreadMarked = true;
            holder.tv_unread_count.setText(String.format(Locale.getDefault(), "%d UNREAD MESSAGE(S)", unreadCount));
            holder.tv_unread_count.setVisibility(View.VISIBLE);
        } else {
            holder.tv_unread_count.setVisibility(View.GONE);
        }
        holder.date.setText(chatManager.getFormattedDate(message.getMessageTime()));
        if (position != messages.size() - 1) {
            MessageV2 firstMessage = messages.get(position);
            MessageV2 secondMessage = messages.get(position + 1);
            if (chatManager.getFormattedDate(firstMessage.getMessageTime()).equals(chatManager.getFormattedDate(secondMessage.getMessageTime()))) {
                holder.date.setVisibility(View.GONE);
            } else {
                holder.date.setVisibility(View.VISIBLE);
            }

            if (secondMessage.getUserId() != message.getUserId() || message.getUserId() == currentUserId) {
                if (chatType == Analytics.ChatType.ONE_2_ONE) {
                    holder.tvSenderLeft.setVisibility(View.GONE);
                    holder.ivUserImage.setVisibility(View.GONE);
                } else {
                    holder.tvSenderLeft.setVisibility(View.VISIBLE);
                    holder.ivUserImage.setVisibility(View.VISIBLE);
                }
            } else {
                if (chatType == Analytics.ChatType.ONE_2_ONE) {
                    holder.ivUserImage.setVisibility(View.GONE);
                } else {
                    holder.ivUserImage.setVisibility(View.INVISIBLE);
                }
                holder.tvSenderLeft.setVisibility(View.GONE);
            }
        } else {
            if (chatType == Analytics.ChatType.ONE_2_ONE) {
                holder.tvSenderLeft.setVisibility(View.GONE);
                holder.ivUserImage.setVisibility(View.GONE);
            } else {
                holder.tvSenderLeft.setVisibility(View.VISIBLE);
                holder.ivUserImage.setVisibility(View.VISIBLE);
            }

            holder.date.setVisibility(View.VISIBLE);
        }

        ImageLoader.loadUserImage(holder.ivUserImage, message.getUserImageUrl(), message.getUserName());

        // selection handling logic
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (selectedIds.contains(message.getMessageId())) {
                holder.itemView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.colorControlActivated)));
            } else {
                holder.itemView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
            }
        } else {
            if (selectedIds.contains(message.getMessageId())) {
                holder.itemView.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.colorControlActivated)));
            } else {
                holder.itemView.setBackground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
            }
        }
    }

    public void setPermissionListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    public void appendMessages(ArrayList<MessageV2> messageList) {
        messages.addAll(messageList);
        notifyDataSetChanged();
    }

    public ChatWindowAdapterV2(Context context, ArrayList<MessageV2> messages, Analytics.ChatType chatType, ChatPresenter<ChatWindowView> chatManager) {
        this.context = context;
        this.messages = messages;
        metaFetcher = new LinkPreviewFetcher();
        this.chatType = chatType;
        this.chatManager = chatManager;
        this.currentUserId = chatManager.getCurrentUserId();
    }

    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }

    public void addMessage(MessageV2 message) {
        if (message.getUserId() == chatManager.getCurrentUserId()) {
            messages.add(0, message);
        } else {
            if (messages.size() == 0 || message.getMessageId() > messages.get(0).getMessageId()) {
                messages.add(0, message);
            }
        }
        notifyDataSetChanged();
    }

    public final void bindLinkPreview(final ViewHolderText holder, final boolean isRightMessage) {
        String url = null;

        if (isRightMessage) {
            holder.rl_meta_layout_right.setVisibility(View.GONE);
            if (holder.message_right.getUrls().length > 0) {
                for (URLSpan span : holder.message_right.getUrls()) {
                    if (Patterns.WEB_URL.matcher(span.getURL()).matches()) {
                        url = span.getURL();
                        break;
                    }
                }
            }
            if (url != null) {
                if (ViewIds.getInstance().getMetadata(url) == null) {
                    fetchLinkMetadata(url);
                } else {
                    bindLinkMetadata(holder, ViewIds.getInstance().getMetadata(url), true);
                }
            }
        } else {
            holder.rl_meta_layout_left.setVisibility(View.GONE);
            if (holder.message_left.getUrls().length > 0) {
                for (URLSpan span : holder.message_left.getUrls()) {
                    if (Patterns.WEB_URL.matcher(span.getURL()).matches()) {
                        url = span.getURL();
                        break;
                    }
                }
            }
            if (url != null) {
                if (ViewIds.getInstance().getMetadata(url) == null) {
                    fetchLinkMetadata(url);
                } else {
                    bindLinkMetadata(holder, ViewIds.getInstance().getMetadata(url), false);
                }
            }
        }
    }

    public final void fetchLinkMetadata(final String url) {
        metaFetcher.fetch(new LinkPreviewCallback() {
            @Override
            public void onPreviewFailed() {

            }

            @Override
            public void onPreviewReady(LinkMetadata data, boolean parseSuccess) {
                ViewIds.getInstance().putMetadata(url, data);
                notifyDataSetChanged();
            }

        }, url);
    }

    public final void bindLinkMetadata(final ViewHolderText holder, LinkMetadata data, final boolean isRightMessage) {
        if (isRightMessage) {
            holder.rl_meta_layout_right.setVisibility(View.VISIBLE);
            holder.tv_meta_title_right.setText(data.getTitle());
            holder.tv_meta_description_right.setText(data.getDescription());
            holder.tv_meta_url_right.setText(data.getUrl());
            if (data.getImages().size() > 0) {
                holder.iv_meta_right.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithOptions(holder.iv_meta_right, (String) data.getImages().get(0), null);
            } else {
                holder.iv_meta_right.setVisibility(View.GONE);
            }
        } else {
            holder.rl_meta_layout_left.setVisibility(View.VISIBLE);
            holder.tv_meta_title_left.setText(data.getTitle());
            holder.tv_meta_description_left.setText(data.getDescription());
            holder.tv_meta_url_left.setText(data.getUrl());
            if (data.getImages().size() > 0) {
                holder.iv_meta_left.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithOptions(holder.iv_meta_left, (String) data.getImages().get(0), null);
            } else {
                holder.iv_meta_left.setVisibility(View.GONE);
            }

        }
    }

    public final void openDeeplink(DeeplinkModel deeplinkModel, Context context) {
        if (deeplinkModel != null) {
            DeeplinkRouter.openDeeplink(context, deeplinkModel, null);
        }
    }

    public void updateUnreadCount(boolean isReset) {
        if (isReset || unreadCount == 0) {
            unreadCount = 0;
        } else {
            unreadCount++;
            unreadIndex = unreadCount;
            if (unreadMarked)
                unreadIndex += unreadBase;
        }
        notifyDataSetChanged();
    }

    public void replaceMessages(ArrayList<MessageV2> data, int unreadCount) {
        messages.clear();
        messages.addAll(data);
        if (unreadCount > 0) {
            this.unreadCount = unreadCount;
            this.unreadIndex = unreadCount;
        }
        notifyDataSetChanged();
    }

    public void updateSentMessage(MessageV2 messageV2) {
        for (int index = 0; index < messages.size(); index++) {
            MessageV2 message = messages.get(index);
            if (message.getMessageIdentifierKey() != null && messageV2.getMessageIdentifierKey() != null && message.getMessageIdentifierKey().equalsIgnoreCase(messageV2.getMessageIdentifierKey())) {
                message.setMessageId(messageV2.getMessageId());
                message.setMessageStatus(MessageStatus.SENT.getStatus());
                message.setMessageTime(messageV2.getMessageTime());
                // message type 2 carries an attachment
                if (message.getMessageType() == 2 && !TextUtils.isEmpty(messageV2.getMessageAttachmentUrl())) {
                    message.setMessageAttachmentUrl(messageV2.getMessageAttachmentUrl());
                    if (message.getMessageAttachmentLocalPath() != null && !TextUtils.isEmpty(message.getMessageAttachmentLocalPath())) {
                        chatManager.saveDownloadedFilePath(message.getMessageId(), message.getMessageAttachmentLocalPath());
                    }
                }
                notifyItemChanged(index);
                break;
            }
        }
    }

    public void setChatType(int chatType) {
        switch (chatType) {
            case 1:
                this.chatType = Analytics.ChatType.ONE_2_ONE;
                break;
            case 2:
                this.chatType = Analytics.ChatType.GROUP;
                break;
        }
        notifyDataSetChanged();
    }

    public void markDeleted(List<Integer> messageIds) {
        if (messageIds == null || messageIds.isEmpty() || messages == null || messages.isEmpty()) {
            return;
        }
        for (int id : messageIds) {
            for (int index = 0; index < messages.size(); index++) {
                if (id == messages.get(index).getMessageId()) {
                    messages.get(index).setDeleted(1);
                    messages.get(index).setMessageText("This message was deleted.");
                }
            }
        }
        if (messageIds.size() > 0) {
            notifyDataSetChanged();
        }
    }
}
