/*
 * Lists a question's answer options. Each row shows "value.option" text and a check icon whose
 * look depends on the option's status and on the question type. Markup in the first option
 * decides, for the whole adapter, whether rows use an ExamView that loads the raw content or a
 * TextView that renders HTML through imgGetter. imgGetter resolves image sources: remote ones are
 * cached on external storage, downloaded when storage is available and streamed otherwise, while
 * other sources are read as file paths. Tapping an icon sends this adapter, the question and the
 * row position to viewFlowAdapter.selectOption.
 */
package com.obdera.med.phone.exam.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.ImageUtil;
import com.obdera.frame.utils.SDCardUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.exam.entity.Option;
import com.obdera.med.phone.exam.entity.Question;
import com.obdera.med.phone.exam.task.ExamView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 几个选项的适配器
 */
public class OptionAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Option> options;
    private ViewFlowAdapter viewFlowAdapter;
    private Question question;
    private Html.ImageGetter imgGetter;
    private String imagepath;// 图片的存储路径
    /**
     * Matches a '<' followed by a single digit.
     */
    private Pattern pattern = Pattern.compile("<\\d");
    /**
     * Set once in the constructor from the first option only. Every row then uses the same layout,
     * whatever the other options contain.
     */
    private boolean hasImg = false;

    public OptionAdapter(Context context, List<Option> options, Question question, ViewFlowAdapter viewFlowAdapter) {
        this.viewFlowAdapter = viewFlowAdapter;
        this.options = options;
        this.inflater = LayoutInflater.from(context);
        this.question = question;
        // The cache folder is the external storage root joined with the configured "imagepath"
        // property.
        imagepath = Environment.getExternalStorageDirectory().getPath() + File.separator
                + BaseConfig.getInstance().getConfig().getProperty("imagepath");
        imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                // Any source that contains "http" anywhere is treated as remote.
                if (source.contains("http")) {
                    // The file name is the MD5 of the URL plus ".gif", whatever the real format,
                    // so the same URL always maps to the same file.
                    String savepath = imagepath + "/" + MD5.getMD5(source) + ".gif";
                    File file = new File(savepath);
                    // A file that is already cached is reused without a network request.
                    if (file.isFile()) {
                        drawable = Drawable.createFromPath(savepath);
                    } else {
                        if (SDCardUtil.detectAvailable()) {
                            // If the download fails, drawable stays null and there is no fallback
                            // to streaming.
                            boolean flag = ImageUtil.download(source, savepath);
                            if (flag) {
                                drawable = Drawable.createFromPath(savepath);
                            }
                        } else {

                            // Without usable storage, the image is read straight from the URL on
                            // every call and is never cached. Any error returns null, so no image
                            // is drawn.
                            InputStream inputStream = null;
                            try {
                                URL url = new URL(source);
                                inputStream = url.openStream();
                                drawable = Drawable.createFromStream(inputStream, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            } finally {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                    }
                } else {
                    // Sources without "http" are loaded as local file paths.
                    drawable = Drawable.createFromPath(source);
                }
                // 设置图片显示的宽度和高度（放大1.5倍）
                if (drawable != null) {
                    int width = drawable.getIntrinsicWidth();
                    // Integer math scales by 1.5 and truncates. For example, a 41x20 image becomes
                    // 61x30.
                    width = ((width * 3) / 2);
                    int height = drawable.getIntrinsicHeight();
                    height = ((height * 3) / 2);
                    drawable.setBounds(0, 0, width, height);
                }
                return drawable;
            }
        };
        // With no options, hasImg stays false.
        if (options.size() > 0) {
            String showText = options.get(0).getOption();
            // Only these exact spellings are detected. A mixed-case tag such as "<Img" does not
            // switch to the ExamView layout.
            if (showText.contains("<table") || showText.contains("<img") || showText.contains("<TABLE")
                    || showText.contains("<IMG")) {
                hasImg = true;
            }
        }
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Option.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Because hasImg never changes, a recycled view always has the layout this adapter
        // expects.
        if (convertView == null) {
            if (hasImg) {
                convertView = inflater.inflate(R.layout.exam_opions_webview, null);
            } else {
                convertView = inflater.inflate(R.layout.exam_opions_item, null);
            }
        }

        OptionItem item = (OptionItem) convertView.getTag();

        if (item == null) {
            item = new OptionItem();
            if (hasImg) {
                item.webViewText = (ExamView) convertView.findViewById(R.id.valueTextView);
            } else {
                item.valueText = (TextView) convertView.findViewById(R.id.valueTextView);
            }
            // optionRow and iconImage are looked up by the same ids in both layouts.
            item.optionRow = convertView.findViewById(R.id.RelativeLayout01);
            item.iconImage = (ImageView) convertView.findViewById(R.id.iconImageview);
            convertView.setTag(item);
            // The listener is attached only once for each new holder. It reads the position from
            // the tag when clicked, so a recycled row reports its current position.
            item.iconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    viewFlowAdapter.selectOption(OptionAdapter.this, question, position);
                }
            });
        }
        // 将position保存在iconImage的Tag中，以便点击时获取该position
        item.iconImage.setTag(Integer.valueOf(position));

        // For example, value "A" and option "x<5" give "A.x<5". The TextView branch escapes this
        // to "A.x&lt;5".
        String optionStr = options.get(position).getValue() + "." + options.get(position).getOption();
        if (!hasImg) {
            // "\n\t" pairs are dropped, and each '<digit' becomes '&lt;digit', so "x<5" becomes
            // "x&lt;5". replace swaps every copy of a match at once.
            optionStr = optionStr.replace("\n\t", "");
            Matcher m = pattern.matcher(optionStr);
            while (m.find()) {
                optionStr = optionStr.replace(m.group(), "&lt;" + m.group().replace("<", ""));
            }
            // Rendered as HTML, with imgGetter resolving any img tags.
            item.valueText.setText(Html.fromHtml(optionStr, imgGetter, null));
        } else {
            // The ExamView gets the string as is, without the tab-pair removal or the '<digit'
            // escaping.
            item.webViewText.loadContent(optionStr);
        }
        // status must be a numeric string. 0 means not selected, and any other number means
        // selected.
        int status = Integer.valueOf(options.get(position).getStatus());
        if (status == 0) {
            // Question type 2 uses the multiple-choice icons. Every other type uses the
            // single-choice icons.
            if (question.getQuesTypeID() == 2) {
                item.iconImage.setImageResource(R.drawable.exam_icon_uncheckd);
            } else {
                item.iconImage.setImageResource(R.drawable.exam_icon_uncheckd_single);
            }
            // Text colour applies only to the TextView layout.
            if (!hasImg) {
                item.valueText.setTextColor(0xff3E3E3E);
            }
            item.optionRow.setBackgroundResource(R.drawable.exam_center_item_bg);
        } else {
            if (question.getQuesTypeID() == 2) {
                item.iconImage.setImageResource(R.drawable.exam_icon_checked);
            } else {
                item.iconImage.setImageResource(R.drawable.exam_icon_checked_single);
            }
            if (!hasImg) {
                item.valueText.setTextColor(0xff66CC33);
            }
            item.optionRow.setBackgroundColor(0xffEAEAEA);
        }
        return convertView;
    }

    /**
     * Row holder stored in each view's tag. Only one of valueText and webViewText is set,
     * depending on hasImg.
     */
    public class OptionItem {
        public TextView valueText;
        public ExamView webViewText;
        public ImageView iconImage;
        public View optionRow;
    }
}
