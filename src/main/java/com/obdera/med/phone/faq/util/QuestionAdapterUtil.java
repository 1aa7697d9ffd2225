/*
 * Renders question and answer content strings into views. It splits the content at the first <img
 * or <cdel_voice> marker, shows the decoded text before that marker, hands the image URL to
 * Universal Image Loader and stores the voice path on the entity. playAmr plays that path from a
 * local copy under the configured audio folder when one exists; otherwise it streams the URL while
 * DownloadUtil saves a copy. Playback lives in the static mediaPlayer, shared by every instance,
 * while the animation drawable and the last icon belong to each instance. Content with tables or
 * images can be handed to ExamView in place of the TextView.
 */
package com.obdera.med.phone.faq.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.SDCardUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.exam.task.ExamView;
import com.obdera.med.phone.faq.entity.Answer;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.entity.QuestionParent;
import com.obdera.med.phone.faq.ui.TouchActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 解析
 * 
 * @ClassName: QuestionAdapterUtil
 */
public class QuestionAdapterUtil {

	private Context context;
	/**
	 * Static, so one clip at most plays across all instances. Null means idle, and every stop path
	 * releases the player and sets it back to null.
	 */
	public static MediaPlayer mediaPlayer;
	/**
	 * Set by startAnimation. Both stopAnimation overloads stop it if it is still running.
	 */
	private AnimationDrawable mAnimationDrawable;
	private ImageView ivTemp;

	public QuestionAdapterUtil(Context context) {
		this.context = context;
	}

	/**
	 * 外部的播放状态
	 * 
	 * @return
	 */
	public boolean isPlaying() {
		return (mediaPlayer != null) && (mediaPlayer.isPlaying());
	}

	/**
	 * 播放录音文件
	 * 
	 * @param if_paly_all
	 */
	public void playAmr(final ImageView if_paly_all, QuestionParent question, Question q) {
		// A tap while any clip plays acts only as a stop and does not start the tapped clip, even
		// when a different item was tapped.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			stopAnimation();
		} else {
			String amrUrlPath;
			if (q == null) {
				amrUrlPath = question.getAmrPath();
			} else {
				amrUrlPath = q.getAmrPath();
			}
			final String amrUrlPaths = amrUrlPath;
			// The cache name is the last URL segment, e.g. ".../v/a.amr" becomes "a.amr" under the
			// sdcard's audiopath folder.
			String filename = amrUrlPaths.substring(amrUrlPaths.lastIndexOf("/") + 1);
			String sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			String audiopath = BaseConfig.getInstance().getConfig().getProperty("audiopath");
			final String localAudoPath = sdcardDir + File.separator + audiopath + File.separator + filename;
			File file = new File(localAudoPath);
			// Skipped when a player exists but is not playing yet, such as during a pending
			// prepareAsync, so repeated taps do not create a second player.
			if (mediaPlayer == null) {
				// Remembered so stopAnimation() with no argument can reset this icon; it is null
				// until playAmr starts a clip once.
				this.ivTemp = if_paly_all;
				try {

					mediaPlayer = new MediaPlayer();
					// 设置指定的流媒体地址
					if (file.exists()) {
						mediaPlayer.setDataSource(localAudoPath);
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

						mediaPlayer.prepare();
					} else {
						mediaPlayer.setDataSource(amrUrlPaths);
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						// Streams from the URL while the download writes the local copy that later
						// taps will find through file.exists().
						mediaPlayer.prepareAsync();
						new DownloadUtil(amrUrlPaths, localAudoPath).startDownlaod();
					}
					// 通过异步的方式装载媒体资源
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// Checked because stopAmr() or another tap can release the shared
							// player before preparation ends.
							if (mediaPlayer != null) {
								// 交互动画
								startAnimation(if_paly_all);
								mediaPlayer.start();// 开始播放
							}
						}
					});
					// 播放完毕触发
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (mediaPlayer != null) {
								mediaPlayer.stop();
								mediaPlayer.release();
								mediaPlayer = null;
								stopAnimation(if_paly_all);
							}
						}
					});
				} catch (Exception e) {
					// On failure the local file is deleted, so the next tap falls back to the URL
					// and a fresh download.
					if (file.exists()) {
						file.delete();
					}
					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 停止播放
	 */
	public void stopAmr() {
		// The icon and animation are left as they are; stopAnimation() resets them separately.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 异步加载并显示图片
	 * 
	 * @param imagell
	 * @param image
	 * @param imagePath
	 */
	public void downIcon(final LinearLayout imagell, final ImageView image, final String imagePath) {
		// The literal "(null)" marks a missing image, and paths that ImageUtils does not accept as
		// images are skipped. One stub drawable serves for loading, for an empty URI and for
		// failure.
		if (!imagePath.equals("(null)")) {
			if (ImageUtils.isImageFile(imagePath)) {
				int defaultImageId = R.drawable.faq_loading;
				try {
					ImageLoader.getInstance().displayImage(imagePath,
							image,
							new DisplayImageOptions.Builder().showStubImage(defaultImageId)
									.showImageForEmptyUri(defaultImageId).showImageOnFail(defaultImageId).cacheInMemory()
									.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading().build(),
							new ImageLoadingListenerImpl(imagell));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 显示问题或者答案的内容，包含图片和声音的处理
	 * 
	 * @param text
	 * @param imagell
	 * @param image
	 * @param voice_palyer
	 * @param question
	 * @param answer
	 */

	public void showView(TextView text,
			LinearLayout imagell,
			ImageView image,
			LinearLayout voice_palyer,
			QuestionParent question,
			Answer answer,
			String content) {
		// Branch order matters: content with both markers takes this branch. The text shown always
		// stops at the first <img, whichever marker comes first.
		if (content.contains("<img") && content.contains("<cdel_voice>")) {
			if (answer == null) {
				checkImagePath(imagell, image, question, null, content);
				checkVoicePath(voice_palyer, question, content);
			} else {
				// For answers only the image is extracted; a voice path is stored only on
				// questions.
				checkImagePath(imagell, image, null, answer, content);
			}

			String truecontent = content.substring(0, content.indexOf("<img"));
			truecontent = htmlDecode(truecontent);
			text.setText(Html.fromHtml(truecontent));
		} else if (content.contains("<img")) {
			// 有图片
			if (answer == null) {
				checkImagePath(imagell, image, question, null, content);
			} else {
				checkImagePath(imagell, image, null, answer, content);
			}

			String truecontent = content.substring(0, content.indexOf("<img"));
			truecontent = htmlDecode(truecontent);
			text.setText(Html.fromHtml(truecontent));
		} else if (content.contains("<cdel_voice>")) {
			// 有音频
			if (answer == null) {
				checkVoicePath(voice_palyer, question, content);

				String truecontent = content.substring(0, content.indexOf("<cdel_voice>"));
				truecontent = htmlDecode(truecontent);
				text.setText(Html.fromHtml(truecontent));
			}
		} else {
			//截取问题、回复字段
			String truecontent = htmlDecode(content);
			text.setText(Html.fromHtml(truecontent));
		}
	}

	/**
	 * Splits content the same way as showView, but for Question entities, and routes the text
	 * through setText, which may replace the TextView with an ExamView. A null content leaves
	 * every view untouched.
	 */
	public void showQuestionView(TextView tvText,
			LinearLayout layout,
			LinearLayout imagell,
			ImageView image,
			LinearLayout voice_palyer,
			Question question,
			Answer answer,
			String content) {
		if (content != null) {
			if (content.contains("<img") && content.contains("<cdel_voice>")) {
				if (answer == null) {
					checkImagePath2(imagell, image, question, null, content);
					checkVoicePath(voice_palyer, question, content);
				} else {
					checkImagePath(imagell, image, null, answer, content);
				}

				String truecontent = content.substring(0, content.indexOf("<img"));
				String truecontent2 = htmlDecode(truecontent);
				// setText chooses the layout from the undecoded prefix, while a plain TextView
				// shows the decoded copy.
				setText(truecontent, truecontent2, tvText, layout, answer);
			} else if (content.contains("<img")) {
				// 有图片
				if (answer == null) {
					checkImagePath2(imagell, image, question, null, content);
				} else {
					checkImagePath(imagell, image, null, answer, content);
				}

				String truecontent = content.substring(0, content.indexOf("<img"));
				String truecontent2 = htmlDecode(truecontent);
				setText(truecontent, truecontent2, tvText, layout, answer);
			} else if (content.contains("<cdel_voice>")) {
				// 有音频
				if (answer == null) {
					checkVoicePath(voice_palyer, question, content);

					String truecontent = content.substring(0, content.indexOf("<cdel_voice>"));
					String truecontent2 = htmlDecode(truecontent);
					setText(truecontent, truecontent2, tvText, layout, answer);
				}
			} else {
				// 截取问题、回复字段
				String truecontent = htmlDecode(content);
				setText(content, truecontent, tvText, layout, answer);
			}
		}
	}

	/**
	 * Skips image and voice extraction. The whole content goes to setText, so inline images and
	 * tables render through ExamView.
	 */
	public void showAnswerView(TextView tvText,
			LinearLayout layout,
			LinearLayout imagell,
			ImageView image,
			LinearLayout voice_palyer,
			Question question,
			Answer answer,
			String content) {
		if (content != null) {
			String truecontent = htmlDecode(content);
			setText(content, truecontent, tvText, layout, answer);
		}
	}

	/**
	 * 根据问题的类型和回答的内容设置动态布局
	 * 
	 * @param text
	 * @param truecontent
	 * @param tvText
	 * @param layout
	 * @param answer
	 */
	private void setText(String text, String truecontent, TextView tvText, LinearLayout layout, Answer answer) {
		// Both letter cases are checked, and ExamView receives the raw, undecoded text.
		if (text.contains("<table") || text.contains("<TABLE")) {
			// The ExamView takes index 1 when the layout still has more than one child, otherwise
			// index 0. Each call adds a new ExamView; only tvText is removed.
			layout.removeView(tvText);
			ExamView evText = new ExamView(context);
			evText.loadParent(text);
			if (layout.getChildCount() > 1) {
				layout.addView(evText, 1);
			} else {
				layout.addView(evText, 0);
			}

		} else if (text.contains("<img") || text.contains("<IMG")) {
			tvText.setVisibility(View.GONE);
			layout.removeView(tvText);
			ExamView evText = new ExamView(context);
			evText.loadParent(text);
			if (layout.getChildCount() > 1) {
				layout.addView(evText, 1);
			} else {
				layout.addView(evText, 0);
			}

		} else {
			// Visibility is restored because an earlier image-branch call may have set tvText to
			// GONE.
			tvText.setVisibility(View.VISIBLE);
			tvText.setText(Html.fromHtml(truecontent));
		}
	}

	/**
	 * &amp; is decoded first, so "&amp;lt;" becomes "&lt;" and then "<". &quot; is dropped, not
	 * turned into a quote. iframe and script tags are renamed before Html.fromHtml sees them.
	 */
	private String htmlDecode(String str) {
		// Input that StringUtil.isNotNull rejects is returned as it is.
		if (StringUtil.isNotNull(str)) {
			str = str.replace("&amp;", "&");
			str = str.replace("&lt;", "<");
			str = str.replace("&gt;", ">");
			str = str.replace("&quot;", "");
			str = str.replace("<iframe", "<内嵌框架");
			str = str.replace("</iframe>", "</内嵌框架>");
			str = str.replace("<script", "<js脚本");
			str = str.replace("</script>", "</js脚本>");
			return str;
		} else {
			return str;
		}
	}
	/**
	 * description:图片点击工具类，线性布局
	 * 
	 * @param imageView
	 */
	private void showPicture(final String imageUri, final LinearLayout imageView) {
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPicture(imageUri);
			}
		});
	}

	/**
	 * description:图片点击工具类
	 * 
	 * @param imageView
	 */
	private void showPicture(final String imageUri, final ImageView imageView) {
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPicture(imageUri);
			}
		});
	}

	/**
	 * The full-screen viewer opens only when SDCardUtil reports the card available; otherwise a
	 * centred toast asks for one.
	 */
	private void openPicture(final String imageUri) {
		// 如果有SD卡
		if (SDCardUtil.detectAvailable()) {
			Intent intent = new Intent(context, TouchActivity.class);
			intent.putExtra("path", imageUri);
			intent.putExtra("from", "QuestionAdapter");
			context.startActivity(intent);
		} else {
			MyToast.showAtCenter(context, R.string.global_please_insert_sdcard);
		}
	}

	/**
	 * A new listener is made for each downIcon call, so displayedImages starts empty each time and
	 * the 500 ms fade-in runs on every successful load.
	 */
	public class ImageLoadingListenerImpl extends SimpleImageLoadingListener {

		private LinearLayout iv;
		public ImageLoadingListenerImpl(LinearLayout iv) {
			this.iv = iv;
		}
		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				// The click handler goes on the surrounding layout rather than the ImageView, and
				// only after a successful load, so a failed image opens nothing.
				showPicture(imageUri, iv);
			}
		}
	}

	/**
	 * Extracts the first image URL, stores it on the question (when answer is null) or the answer,
	 * then loads it at once and clears the stored path. The entity therefore holds the path only
	 * for the duration of this call.
	 */
	public void checkImagePath(LinearLayout imagell, ImageView image, QuestionParent question, Answer answer, String content) {
		String IconPath;
		// With a quoted source the path starts after `<img src="` (9 + 1 chars) and ends at the
		// last quote: `<img src="a.png" />` gives "a.png". Unquoted, `<img src=a.png>` gives "a.png"
		// up to the tag's ">".
		if (content.startsWith("\"", content.indexOf("<img") + "<img src=".length())) {
			int start = content.indexOf("<img");
			// lastIndexOf searches the whole content, not just this tag.
			int end = content.lastIndexOf("\"");
			IconPath = content.substring(start + "<img src=".length() + 1, end);
		} else {
			int start = content.indexOf("<img");
			int end = content.indexOf(">", start);
			IconPath = content.substring(start + "<img src=".length(), end);

		}
		// An empty or "(null)" path leaves any path already on the entity, which is then loaded if
		// it is not null.
		if (IconPath != null && !"".equals(IconPath) && !"(null)".equals(IconPath)) {
			if (answer == null) {
				question.setImagePath(IconPath);
			} else {
				answer.setAnswerImagePath(IconPath);
			}

		}
		// Both views are made visible even when no path ends up being loaded.
		imagell.setVisibility(View.VISIBLE);
		image.setVisibility(View.VISIBLE);
		if (answer == null) {
			if (question.getImagePath() != null) {
				downIcon(imagell, image, question.getImagePath());
				question.setImagePath(null);
			}
		} else {
			if (answer.getAnswerImagePath() != null) {
				downIcon(imagell, image, answer.getAnswerImagePath());
				answer.setAnswerImagePath(null);
			}

		}
	}

	/**
	 * Same extraction and loading as checkImagePath, but the target is a Question rather than a
	 * QuestionParent.
	 */
	public void checkImagePath2(LinearLayout imagell, ImageView image, Question question, Answer answer, String content) {
		String IconPath;
		if (content.startsWith("\"", content.indexOf("<img") + "<img src=".length())) {
			int start = content.indexOf("<img");
			int end = content.lastIndexOf("\"");
			IconPath = content.substring(start + "<img src=".length() + 1, end);
		} else {
			int start = content.indexOf("<img");
			int end = content.indexOf(">", start);
			IconPath = content.substring(start + "<img src=".length(), end);

		}
		if (IconPath != null && !"".equals(IconPath) && !"(null)".equals(IconPath)) {
			if (answer == null) {
				question.setImagePath(IconPath);
			} else {
				answer.setAnswerImagePath(IconPath);
			}

		}
		imagell.setVisibility(View.VISIBLE);
		image.setVisibility(View.VISIBLE);
		if (answer == null) {
			if (question.getImagePath() != null) {
				downIcon(imagell, image, question.getImagePath());
				question.setImagePath(null);
			}
		} else {
			if (answer.getAnswerImagePath() != null) {
				downIcon(imagell, image, answer.getAnswerImagePath());
				answer.setAnswerImagePath(null);
			}

		}
	}

	/**
	 * Takes the text between the first <cdel_voice> and </cdel_voice> as the path playAmr later
	 * reads. The closing tag must follow the opening one, or substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public void checkVoicePath(LinearLayout voicePalyer, QuestionParent question, String content) {
		int start;
		int end;
		String voicePath;
		start = content.indexOf("<cdel_voice>");
		end = content.indexOf("</cdel_voice>");
		voicePath = content.substring(start + "<cdel_voice>".length(), end);
		question.setAmrPath(voicePath);
		voicePalyer.setVisibility(View.VISIBLE);
	}

	/**
	 * Same as the QuestionParent overload, but stores the path on a Question.
	 */
	public void checkVoicePath(LinearLayout voicePalyer, Question question, String content) {
		int start;
		int end;
		String voicePath;
		start = content.indexOf("<cdel_voice>");
		end = content.indexOf("</cdel_voice>");
		voicePath = content.substring(start + "<cdel_voice>".length(), end);
		question.setAmrPath(voicePath);
		voicePalyer.setVisibility(View.VISIBLE);
	}

	/**
	 * 正在播放的时候
	 * 
	 * @param if_paly_all
	 */
	private void startAnimation(ImageView if_paly_all) {
		// This resource must be an AnimationDrawable for the cast below to hold.
		if_paly_all.setImageResource(R.drawable.recording_animation_new);
		mAnimationDrawable = (AnimationDrawable) if_paly_all.getDrawable();
		mAnimationDrawable.start();
	}

	/**
	 * Returns the icon of the clip this instance last started, or null if it never started one.
	 */
	public ImageView getIvTemp() {
		return ivTemp;
	}

	/**
	 * 停止交互动画
	 * 
	 * @param if_paly_all
	 */
	private void stopAnimation(ImageView if_paly_all) {
		// The given icon is reset even when no animation is running.
		if_paly_all.setImageResource(R.drawable.btn_sound1);
		if (mAnimationDrawable != null) {
			boolean anim = mAnimationDrawable.isRunning();
			if (anim) {
				mAnimationDrawable.stop();
			}
		}
	}

	public void stopAnimation() {
		// The player is shared by every list, so this list may not have started it: then it has no
		// icon to reset.
		if (ivTemp != null) {
			ivTemp.setImageResource(R.drawable.btn_sound1);
		}
		// mAnimationDrawable belongs to this instance, so an animation started by another instance
		// keeps running.
		if (mAnimationDrawable != null) {
			boolean anim = mAnimationDrawable.isRunning();
			if (anim) {
				mAnimationDrawable.stop();
			}
		}
	}
}
