/*
 * Binds a list of FTPFile entries to RecyclerView rows, looking for a local copy of each file to
 * decide the row's thumbnail, label, icons and clickability. setFiles fills the list and a
 * parallel checkedStates array with one flag per row. The checkbox and select-area listeners write
 * these flags, and callers read them back through getCheckedStates. For each row, onBindViewHolder
 * searches the assistant directory, and in mode 4 also a snap, video or audio directory, trying
 * the name with 00N and IMP swapped as well. It then asks AssistantCache for a stored record to
 * show its path and transfer state, and row and icon clicks reach OnItemActionListener through
 * string position tags.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.database.greendao.a.StorageFileData;
import com.zenlalio.mrec.database.greendao.b.AssistantCache;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPFile;

public class DownloadFileAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Used to inflate rows, read the highlight color and give Glide its context.
     */
    private Context context = null;

    /**
     * Adapter-owned copy of the list given to setFiles; row positions index into it and into
     * checkedStates in the same order.
     */
    private ArrayList<FTPFile> files = new ArrayList<>();

    /**
     * Every call site checks for null, so with no listener set, clicks are simply dropped.
     */
    private DownloadFileAdapter.OnItemActionListener listener = null;

    /**
     * Subdirectory appended to the assistant directory when building the local path, and passed as
     * the first argument to AssistantCache.findFile.
     */
    private String dir = "";

    /**
     * One selection flag per entry of files, in the same order; null until setFiles receives a
     * non-null list.
     */
    private boolean[] checkedStates = null;

    /**
     * Modes 0 and 4 show download-style controls, with 4 also showing the checkbox and searching
     * local media directories; any other value, default 1, shows upload progress.
     */
    private int mode = 1;

    /**
     * Substring shown in blue inside the row label; empty means no highlight. It does not narrow
     * the list.
     */
    private String filter = "";

    public DownloadFileAdapter(Context context) {
        this.context = context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Copies the entries rather than keeping the caller's list, and gives a fresh all-false flag
     * array sized to the new list; a null list leaves an empty list and null checkedStates. No
     * notify is sent, so the caller refreshes the view.
     */
    public void setFiles(ArrayList<FTPFile> files) {
        this.files.clear();
        checkedStates = null;
        if (files != null) {
            this.files.addAll(files);
            checkedStates = new boolean[this.files.size()];
            for (int i = 0; i < checkedStates.length; i++) {
                checkedStates[i] = false;
            }
        }
    }

    /**
     * Takes effect only when rows are next bound; nothing is refreshed here.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Sets every flag without refreshing rows; checkedStates must already exist, that is, setFiles
     * has been given a non-null list.
     */
    public void setAllChecked(boolean flag) {
        for (int i = 0; i < checkedStates.length; i++) {
            checkedStates[i] = flag;
        }
    }

    public ArrayList<FTPFile> getFiles() {
        return files;
    }

    /**
     * Returns the live array, so callers see later checkbox changes, and writes into it change
     * this adapter's state.
     */
    public boolean[] getCheckedStates() {
        return checkedStates;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setListener(DownloadFileAdapter.OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.download_item, parent, false);
        return new DownloadViewHolder(view);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DownloadViewHolder aholder = (DownloadViewHolder) holder;

        FTPFile file = files.get(position);

        LogHelper.logError("file.getName(): " + file.getName());

        // Label is the remote name minus its last four characters, e.g. "CLIP_00N.MP4" becomes
        // "CLIP_00N".
        final String fileName = file.getName().substring(0, file.getName().length() - 4);

        // Last four characters, e.g. ".MP4"; used near the end to choose the audio placeholder.
        String ext = file.getName().substring(file.getName().length() - 4);

        // First place searched: assistant directory, then dir, then the remote file name.
        File f = new File(Constants.getAssistantDir() + dir + "/" + file.getName());

        aholder.nameText.setText(fileName);

        // Highlights only the first occurrence, e.g. fileName "ABC123" with filter "C12" gives
        // index 2 and colors characters 2 to 4.
        if (!StringUtils.isEmpty(filter) && fileName.contains(filter)) {
            SpannableString ss = new SpannableString(fileName);
            int index = fileName.indexOf(filter);
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_blue)),
                    index, index + filter.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            aholder.nameText.setText(ss);
        }

        // Thumbnails are cropped to fill and skip Glide's disk cache, so each bind decodes the
        // local file as it is now.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        // Holders are recycled, so the IMP badge is reset here and shown again only when a name
        // below contains "imp".
        aholder.impIcon.setVisibility(View.GONE);

        // 模式4时再查找本地媒体目录
        int loopCount = 1;
        if (mode == 4) {
            loopCount++;
        }
        // Pass 0 checks the assistant path; pass 1, only in mode 4, rebuilds f in a media
        // directory. A pass that finds a file, directly or after the name swap, stops the search
        // with f pointing at it.
        for (int i = 0; i < loopCount; i++) {
            if (i == 1) {
                // Snap directory is the default; names ending in .mp4 or .wav in any case go to
                // the video or audio directory instead.
                String tmpDir = Constants.getSnapDir();
                if (file.getName().toLowerCase().endsWith(".mp4")) {
                    tmpDir = Constants.getVideoDir();
                } else if (file.getName().toLowerCase().endsWith(".wav")) {
                    tmpDir = Constants.getAudioDir();
                }
                f = new File(tmpDir + file.getName());
            }

            LogHelper.logError("f: " + f.getAbsolutePath() + " , exists: " + f.exists());

            // 本地文件不存在时，尝试 00N 与 IMP 互换后的文件名
            if (!f.exists() && fileName.toLowerCase().indexOf("imp") < 0) {
                String name = f.getAbsolutePath().replace("00N", "IMP");
                f = new File(name);
                if (f.exists()) {
                    // Shows the IMP form of the name so the label matches the local file that was
                    // found.
                    aholder.nameText.setText(fileName.replace("00N", "IMP"));
                    break;
                }
            } else if (!f.exists() && fileName.toLowerCase().indexOf("imp") >= 0) {
                String name = f.getAbsolutePath().replace("IMP", "00N");
                f = new File(name);
                if (f.exists()) {
                    aholder.nameText.setText(fileName);
                    break;
                }
            } else if (f.exists()) {
                break;
            }
        }

        LogHelper.logError("f: " + f.getAbsolutePath() + ", exists: " + f.exists());

        // From here f is the located local file, if any, and the cache record decides the label
        // and status icons.
        if (f.exists()) {
            // Looked up by the path actually found, so a file found after the swap is matched
            // under its local name.
            StorageFileData storageFileInfo = AssistantCache
                    .getInstance().findFile(dir, f.getAbsolutePath());

            // A record with a non-empty file path replaces the label with that path, highlighted
            // when it contains filter; otherwise fileName stays.
            if (storageFileInfo != null && storageFileInfo.getFilePath() != null
                    && storageFileInfo.getFilePath().length() > 0) {
                if (!StringUtils.isEmpty(filter)) {
                    if (storageFileInfo.getFilePath().contains(filter)) {
                        SpannableString ss = new SpannableString(storageFileInfo.getFilePath());
                        int index = storageFileInfo.getFilePath().indexOf(filter);
                        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_blue)),
                                index, index + filter.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        aholder.nameText.setText(ss);
                    } else {
                        aholder.nameText.setText(storageFileInfo.getFilePath());
                    }
                } else {
                    aholder.nameText.setText(storageFileInfo.getFilePath());
                }
            } else {
                // Re-applies the highlight because the swap branch above may have set plain text.
                if (!StringUtils.isEmpty(filter) && fileName.contains(filter)) {
                    SpannableString ss = new SpannableString(fileName);
                    int index = fileName.indexOf(filter);
                    ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_blue)),
                            index, index + filter.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    aholder.nameText.setText(ss);
                }
            }

            // Download view: select area visible, checkbox only in mode 4, upload widgets hidden.
            if (mode == 0 || mode == 4) {
                aholder.selectLayout.setVisibility(View.VISIBLE);
                if (mode == 4) {
                    aholder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    aholder.checkBox.setVisibility(View.GONE);
                }

                // Clears any listener left from a recycled row first. With no cache record the
                // icon gets the plain position tag and this adapter as listener while staying
                // hidden; a record at 100 percent shows the success drawable with no click
                // handler.
                aholder.downloadIcon.setOnClickListener(null);
                aholder.downloadIcon.setVisibility(View.GONE);
                if (storageFileInfo == null) {
                    aholder.downloadIcon.setTag("" + position);
                    aholder.downloadIcon.setOnClickListener(this);
                } else if (storageFileInfo.getUploadPercent() == 100) {
                    aholder.downloadIcon.setBackgroundResource(R.drawable.download_successful_svg);
                    aholder.downloadIcon.setVisibility(View.VISIBLE);
                }

                aholder.uploadingLayout.setVisibility(View.GONE);
                aholder.progressBar.setVisibility(View.GONE);
                aholder.uploadedIcon.setVisibility(View.GONE);
            } else {
                // Upload view: the checkbox can't be clicked directly; the select area's listener
                // below toggles it instead.
                aholder.selectLayout.setVisibility(View.VISIBLE);
                aholder.downloadIcon.setVisibility(View.GONE);
                aholder.checkBox.setClickable(false);
                // No record or a negative percent hides all upload widgets, 100 shows the uploaded
                // icon, and 0 to 99 shows the progress bar at that value.
                if (storageFileInfo != null && storageFileInfo.getUploadPercent() >= 0) {
                    if (storageFileInfo.getUploadPercent() == 100) {
                        aholder.uploadingLayout.setVisibility(View.GONE);
                        aholder.progressBar.setVisibility(View.GONE);
                        aholder.uploadedIcon.setVisibility(View.VISIBLE);
                    } else {
                        aholder.uploadingLayout.setVisibility(View.VISIBLE);
                        aholder.uploadedIcon.setVisibility(View.GONE);

                        // The position goes on the tag so the click handler reports the row this
                        // view was last bound for.
                        aholder.progressBar.setTag("" + position);
                        aholder.progressBar.setProgress(storageFileInfo.getUploadPercent());
                        aholder.progressBar.setVisibility(View.VISIBLE);
                        aholder.progressBar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int pos = Integer.parseInt(view.getTag().toString());
                                if (listener != null) {
                                    listener.onProgressClick(pos);
                                }
                            }
                        });
                    }

                } else {
                    aholder.uploadingLayout.setVisibility(View.GONE);
                    aholder.uploadedIcon.setVisibility(View.GONE);
                    aholder.progressBar.setVisibility(View.GONE);
                }
            }
            LogHelper.logError("f.getName(): " + f.getName() + ", fileName: " + fileName);
            // Either the located file name or the remote name containing "imp" in any case shows
            // the badge, so a file found after the 00N to IMP swap is marked too.
            if (f.getName().toLowerCase().indexOf("imp") >= 0 || fileName.toLowerCase().indexOf("imp") >= 0) {
                aholder.impIcon.setVisibility(View.VISIBLE);
            }

            // Tapping the select area flips the checkbox and stores the new state at the tagged
            // position; the flip also fires the checkbox listener set below, which writes the same
            // value.
            aholder.selectLayout.setTag("" + position);
            aholder.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogHelper.logError("click: " + view.getTag());
                    aholder.checkBox.setChecked(!aholder.checkBox.isChecked());
                    checkedStates[Integer.parseInt("" + view.getTag())] = aholder.checkBox.isChecked();
                }
            });
        } else {
            // No local copy: the badge comes only from the remote name. In modes 0 and 4 the
            // download icon is wired but hidden, and the checkbox appears only in mode 4; other
            // modes hide the whole select area.
            if (fileName.toLowerCase().indexOf("imp") >= 0) {
                aholder.impIcon.setVisibility(View.VISIBLE);
            }
            if (mode == 0 || mode == 4) {
                aholder.downloadIcon.setVisibility(View.GONE);
                aholder.downloadIcon.setTag("" + position);
                aholder.downloadIcon.setOnClickListener(this);

                aholder.uploadingLayout.setVisibility(View.GONE);
                aholder.checkBox.setVisibility(View.GONE);
                if (mode == 4) {
                    aholder.checkBox.setVisibility(View.VISIBLE);
                }
            } else {
                aholder.selectLayout.setVisibility(View.GONE);
            }
        }

        // The tag is updated before setChecked, so a listener left from this holder's previous
        // binding, if setChecked fires it, writes this row's own value into this row's slot, not
        // into the old row's.
        aholder.checkBox.setTag("" + position);
        aholder.checkBox.setChecked(checkedStates[position]);
        aholder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int pos = Integer.parseInt("" + buttonView.getTag());
                checkedStates[pos] = isChecked;
            }
        });

        String sizeText = "";
        // Binary units with two decimals, e.g. 1536 bytes gives "1.50KB" and 3145728 gives
        // "3.00MB"; below 1024 the raw count is shown with "B".
        if (file.getSize() >= 1024 * 1024 * 1024) {
            sizeText = String.format("%.2fGB", file.getSize() / (1024.0f * 1024.0f * 1024.0f));
        } else if (file.getSize() >= 1024 * 1024) {
            sizeText = String.format("%.2fMB", file.getSize() / (1024.0f * 1024.0f));
        } else if (file.getSize() >= 1024) {
            sizeText = String.format("%.2fKB", file.getSize() / (1024.0f));
        } else {
            sizeText = file.getSize() + "B";
        }

        LogHelper.logError("file.getSize(): " + file.getSize() + ", sizeStr: " + sizeText);
        aholder.sizeText.setText(sizeText);

        // The date text comes from digits in the remote name, not from the FTP timestamp.
        String dateText = formatFileDate(file.getName());

        aholder.dateText.setText(dateText);

        // Audio gets a fixed icon; other files show the local copy, or a picture placeholder when
        // none was found.
        if (ext.toLowerCase().equals(".wav")) {
            Glide.with(context)
                    .load(R.drawable.bf_audio)
                    .into(aholder.thumbnail);
        } else {
            if (!f.exists()) {
                Glide.with(context)
                        .load(R.drawable.bf_pic)
                        .into(aholder.thumbnail);
            } else {
                Glide.with(context)
                        .load(f)
                        .apply(options)
                        .into(aholder.thumbnail);
            }
        }

        // Case-sensitive: only names ending in upper-case ".MP4" get the play badge.
        if (file.getName().endsWith(".MP4")) {
            aholder.playIcon.setVisibility(View.VISIBLE);
        } else {
            aholder.playIcon.setVisibility(View.GONE);
        }

        // 条目点击的tag加上100000，与下载图标的点击区分
        aholder.itemView.setTag("" + (100000 + position));

        // Only rows with a local copy respond to a tap; onClick then reports 100000 plus the
        // position, e.g. "100003" for row 3.
        if (f.exists()) {
            aholder.itemView.setOnClickListener(this);
        } else {
            aholder.itemView.setOnClickListener(null);
        }
    }

    /**
     * Finds a run of at least 14 digits in the name and inserts "/", "/", " ", ":" and ":" at
     * offsets 4, 6, 8, 10 and 12. For example, "X_12345678901234_Y.JPG" splits on "_" into three
     * parts, and the numeric middle part becomes "1234/56/78 90:12:34".
     */
    public String formatFileDate(String fileName) {
        String[] arr = fileName.split("_");
        if (arr.length > 1) {
            for (String ff : arr) {
                if (ff.length() >= 14) {
                    // A part with a "-" after its first character is split again, and the first
                    // all-digit piece of 14 or more characters is used.
                    if (ff.indexOf("-") > 0) {
                        String[] arr2 = ff.split("-");
                        for (String ss : arr2) {
                            if (ss.length() >= 14 && StringUtils.isNumeric(ss)) {
                                StringBuffer sb = new StringBuffer(ss);
                                // Inserting from the highest offset down keeps each lower offset
                                // pointing at the original digits.
                                sb.insert(12, ":");
                                sb.insert(10, ":");
                                sb.insert(8, " ");
                                sb.insert(6, "/");
                                sb.insert(4, "/");
                                return sb.toString();
                            }
                        }
                    } else if (StringUtils.isNumeric(ff)) {
                        StringBuffer sb = new StringBuffer(ff);
                        sb.insert(12, ":");
                        sb.insert(10, ":");
                        sb.insert(8, " ");
                        sb.insert(6, "/");
                        sb.insert(4, "/");
                        return sb.toString();
                    }
                }
            }
            // Returns an empty string when no part qualifies.
            return "";

        } else {
            // Without "_", the text before the first "-" must have at least 12 characters and is
            // formatted the same way; it is not checked to be numeric.
            String[] arr2 = fileName.split("-");
            String dateText = arr2[0];
            if (dateText.length() < 12) {
                return "";
            }
            StringBuffer sb = new StringBuffer(arr2[0]);
            sb.insert(12, ":");
            sb.insert(10, ":");
            sb.insert(8, " ");
            sb.insert(6, "/");
            sb.insert(4, "/");
            dateText = sb.toString();
            return dateText;
        }
    }

    @Override
    public int getItemCount() {
        // Zero when setFiles got null, so no row is bound while checkedStates is null.
        return files.size();
    }


    @Override
    public void onClick(View view) {
        // Tags hold the position as a string: plain for the download icon and 100000 plus the
        // position for the row, so the listener can tell them apart by size.
        int pos = Integer.parseInt(view.getTag().toString());
        if (listener != null) {
            listener.onItemClick(pos);
        }
    }

    /**
     * onItemClick receives the raw tag value described in onClick; onProgressClick receives the
     * plain position from the progress bar.
     */
    public interface OnItemActionListener {

        void onItemClick(int pos);

        void onProgressClick(int pos);
    }
}
