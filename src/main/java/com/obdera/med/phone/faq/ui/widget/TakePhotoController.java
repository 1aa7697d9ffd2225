/*
 * Manages the single picture attached to a question. Dialogs offer camera capture or a gallery
 * pick, started with startActivityForResult under request codes 1 and 2. The resulting URI is then
 * handed to showPicture, which scales, caches and previews the image in the FaqAskPortraitView.
 * The isHas flag records whether a picture is shown: showPicture and showDraftPicture set it,
 * showPhotoNoDialog opens only while it is false, and the delete dialog clears it along with both
 * stored paths. The view-or-delete and save dialogs forward taps to callbacks that must first be
 * registered through setWatchOrDelete and setTakePhotoSave.
 */
package com.obdera.med.phone.faq.ui.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.obdera.frame.utils.SDCardUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.util.BitmapUtil;
import com.obdera.med.phone.faq.util.ImageUtils;
import com.obdera.med.phone.faq.view.CustomAlertDialog;
import com.obdera.med.phone.faq.view.FaqPhotoDialog;

/**
 * 
 * 拍照控制器
 * <p/>
 * 说明: 进行拍照控制。
 */
public class TakePhotoController {

	/**
	 * 摄像
	 */
	public final static int SELECT_PIC_BY_TACK_PHOTO = 1;
	/**
	 * 相册
	 */
	public final static int SELECT_PIC_BY_PICK_PHOTO = 2;

	/**
	 * 存储sd的图片路径
	 */
	private String picturePath;
	/**
	 * True while a picture preview is shown; it gates showPhotoNoDialog and is reset by the delete
	 * dialog.
	 */
	public boolean isHas = false;
	private Activity context;
	/**
	 * Content URI created by takePhoto for the camera to write into, kept so the activity's result
	 * handling can read it back through getphotoUri.
	 */
	private Uri photoUri;

	/**
	 * Latest preview bitmap built by showPicture or showDraftPicture; release() recycles this one.
	 */
	private Bitmap bitmap;
	private FaqPhotoDialog faqdialog;
	private FaqAskPortraitView askPortraitView;
	private TakePhotoSave takePhotoSave;

	public WatchOrDelete watchOrDelete;

	/**
	 * 创建一个TakePhotoController对象
	 * 
	 * @param context	上下文
	 */
	public TakePhotoController(Activity context, FaqAskPortraitView askPortraitView) {
		this.context = context;
		this.askPortraitView = askPortraitView;
	}

	/**
	 * 当沒图片时的提示框
	 */
	public void showPhotoNoDialog() {
		// Nothing opens when external storage is unavailable or a picture is already attached, so
		// a question carries at most one picture this way.
		if (SDCardUtil.detectAvailable() && isHas == false) {
			faqdialog = new FaqPhotoDialog(context, R.style.MyDialogStyle,
					R.layout.faq_camera_dialog);
			faqdialog.show();
			faqdialog.setNegativeButtons(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View view) {
					faqdialog.cancel();
					// Both choice buttons share this listener and are told apart by view id; the
					// dialog is closed before the next activity starts.
					if (view.getId() == R.id.item_one) {
						takePhoto();
					}
					if (view.getId() == R.id.item_two) {
						pickPhoto();
					}
				}
			}, "拍照", "从相册选择");
			faqdialog.setPositiveButton(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					faqdialog.cancel();
				}
			}, "取消");
		}
	}

	/**
	 * 拍照
	 */
	public void takePhoto() {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// An empty row is inserted so MediaStore hands back a fresh URI; passing it as
		// EXTRA_OUTPUT makes the camera save the full photo there rather than return a small
		// result.
		ContentValues values = new ContentValues();
		photoUri = context.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		context.startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
	}

	/**
	 * 从图库里选择照片
	 */
	public void pickPhoto() {
		Intent intent = new Intent();
		// Any image MIME type is accepted; the chosen content URI arrives in the result Intent for
		// request code 2.
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		context.startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	/**
	 * 获取photouri
	 */
	public Uri getphotoUri() {
		return photoUri;
	}

	/**
	 * 查看或删除图片的dialog
	 */
	public void showPhotoHaveDialog() {

		faqdialog = new FaqPhotoDialog(context, R.style.MyDialogStyle,
				R.layout.faq_camera_dialog);
		faqdialog.show();
		faqdialog.setNegativeButtons(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				faqdialog.cancel();
				// The tapped view is passed on unchanged, so the WatchOrDelete implementation
				// picks view or delete by its id; the field stays null until setWatchOrDelete is
				// called.
				watchOrDelete.watchOrDelete(view);
			}
		}, "查看", "删除");
		faqdialog.setPositiveButton(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				faqdialog.cancel();
			}
		}, "取消");
	}

	/**
	 * 保存到草稿箱
	 */
	public void showSaveQuestion() {

		faqdialog = new FaqPhotoDialog(context, R.style.MyDialogStyle,
				R.layout.faq_save_question_layout);
		faqdialog.show();
		faqdialog.setNegativeButton(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				faqdialog.cancel();
				// Both buttons defer to TakePhotoSave, which must be set before this dialog is
				// used.
				takePhotoSave.save();
			}
		}, "保存");
		faqdialog.setPositiveButton2(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				faqdialog.cancel();
				takePhotoSave.cancel();
			}
		}, "取消");
	}

	/**
	 * 删除dialog
	 */
	public void showDeleteDialog(final Question mQuestion) {

		final CustomAlertDialog alert = new CustomAlertDialog(context,
				R.style.MyDialogStyle);
		alert.show();
		alert.setOnClickButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.is) {
					alert.cancel();
					// Confirming clears the preview, the isHas flag and both copies of the path,
					// so the question no longer refers to the image.
					askPortraitView.setPictureDistrictGone();
					askPortraitView.setPictureBackgroundDrawable(null);
					isHas = false;
					mQuestion.setImagePath(null);
					setImagePath(null);

				} else if (v.getId() == R.id.no) {
					alert.cancel();
				}
			}
		}, "是否删除该图片/录音？", "否", "是");
	}

	/**
	 * 显示用户选中的照片
	 * 
	 * @param imgUri	图片地址的uri
	 */
	public void showPicture(Uri imgUri, Question mQuestion) {
		// Any failure while decoding the URI, or a null bitmap, returns without touching the
		// question or the preview.
		try {
			bitmap = BitmapUtil.getFixSizeBitmap(
					context.getContentResolver(), imgUri);

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (bitmap == null) {
			return;
		}

		// Example: a millisecond clock of 123456 gives the cache name 123456.jpg.
		String imgPath = makeImageName();
		BitmapUtil.doCacheBitmap(imgPath, bitmap, context);
		// The question stores the cache file path, not the source URI, and the controller's own
		// path is set to match it.
		mQuestion.setImagePath(BitmapUtil.getCacheFile(imgPath, context)
				.getPath());
		setImagePath(mQuestion.getImagePath());
		// The degree is read from the cached file; rotation and the radius-20 corner rounding come
		// after caching, so they shape only the preview bitmap.
		int degree = BitmapUtil.readPictureDegree(mQuestion.getImagePath());
		// 旋转图片
		bitmap = BitmapUtil.rotaingImageView(degree, bitmap);
		bitmap = BitmapUtil.getRoundedCornerBitmap(bitmap, 20); // 圆角半径

		Drawable mybitmap = BitmapUtil.bitmap2Drawable(bitmap);
		askPortraitView.setPictureDistrictVisible();
		askPortraitView.setPictureBackgroundDrawable(mybitmap);

		isHas = true;
	}

	/**
	 * 获取图片的地址
	 */
	public String getImagePath() {
		// A null path is reported as an empty string.
		return picturePath == null ? "" : picturePath;
	}

	/**
	 * 设置图片的路径
	 */
	public void setImagePath(String imagePath) {
		// For null the left test holds and for an empty string the right one does, so every
		// argument, null included, is stored.
		if ("".equals(imagePath) == false || imagePath != null)
			this.picturePath = imagePath;
	}

	/**
	 * 根据当前时间命名文件名称
	 * 
	 * @return filename
	 */
	private String makeImageName() {
		Long time = System.currentTimeMillis();

		String fileName = String.valueOf(time) + ".jpg";
		return fileName;
	}

	/**
	 * 显示草稿图片
	 */
	public void showDraftPicture(Question mQuestion) {
		// Draft images are shown with rounding but without the rotation step used in showPicture.
		if (mQuestion.getImagePath() != null) {
			askPortraitView.setPictureDistrictVisible();
			bitmap = ImageUtils.compressImageFile(mQuestion.getImagePath());
			bitmap = BitmapUtil.getRoundedCornerBitmap(bitmap, 20);
			Drawable mybitmap = BitmapUtil.bitmap2Drawable(bitmap);
			askPortraitView.setPictureBackgroundDrawable(mybitmap);
			isHas = true;
		}

	}

	/**
	 * 释放内存
	 */
	public void release() {
		// Only the most recent preview bitmap is recycled; earlier ones were dropped when the
		// field was reassigned.
		if (bitmap != null) {
			bitmap.recycle();
		}

	}

	/**
	 * Callback for the save-to-drafts dialog: save for the save button, cancel for the cancel
	 * button.
	 */
	public static interface TakePhotoSave {
		void save();

		void cancel();
	}

	public static interface WatchOrDelete {
		void watchOrDelete(View view);
	}

	public void setTakePhotoSave(TakePhotoSave takePhotoSave) {
		this.takePhotoSave = takePhotoSave;
	}

	public void setWatchOrDelete(WatchOrDelete watchOrDelete) {
		this.watchOrDelete = watchOrDelete;
	}
}
