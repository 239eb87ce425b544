/*
 * Maps download labels, extensions and files to the strings, icons and MIME types the file list
 * shows, and fills each row's preview. getType feeds setPreviewForVideoAndPictures, which uses the
 * item's MIME family to decide whether to show a background, a play button and a Glide thumbnail.
 * The extension keys here are lowercase and match those GetDirectoryHelper stores, including the
 * marker "folder". The class keeps no fields, so each method depends only on its arguments.
 */
package com.jalmero.vdpfilemanager.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmero.vdpfilemanager.R;
import com.jalmero.vdpfilemanager.model.Constants;
import com.jalmero.vdpfilemanager.model.DownloadObject;
import com.jalmero.vdpfilemanager.model.FileManagerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FileManagerItemHelper {

    // Получить расширение для скачиваемого файла
    public String getFormat(DownloadObject downloadObject) {

        String format = null;

        // Matches the download label exactly and case-sensitively, and an unlisted label leaves
        // the result null. "3GP" maps to ".3gpp" so that the saved file's extension hits the
        // "3gpp" cases in getIcon and getType.
        switch (downloadObject.getName()) {
            case "MP3":
                format = ".mp3";
                break;
            case "MP4":
                format = ".mp4";
                break;
            case "JPG":
                format = ".jpg";
                break;
            case "3GP":
                format = ".3gpp";
                break;
            case "WEBM":
                format = ".webm";
                break;
        }

        return format;
    }


    public int getIcon(String extension) {

        // Получить id drawable для иконки файла в зависимости от его расширения
        int icon = 0;

        // Keys are compared case-sensitively, so "JPG" falls to the default icon, and a null
        // extension makes the switch throw NullPointerException. "folder" is not a real extension
        // but the marker given to directory items.
        switch (extension) {

            case "docx":
            case "doc":
            case "txt":
                icon = R.drawable.ic_text;
                break;
            case "pdf":
                icon = R.drawable.ic_pdf;
                break;
            case "xlsx":
            case "xls":
                icon = R.drawable.ic_excel;
                break;
            case "mp4":
            case "3gpp":
            case "webm":
                icon = R.drawable.ic_video;
                break;
            case "mp3":
            case "m4a":
                icon = R.drawable.ic_audio;
                break;
            case "jpg":
            case "png":
                icon = R.drawable.ic_image;
                break;
            case "zip":
            case "rar":
                icon = R.drawable.ic_zip;
                break;
            case "folder":
                icon = R.drawable.ic_folder;
                break;
            default:
                icon = R.drawable.ic_other_files;
        }

        return icon;
    }

    public void setPreviewForVideoAndPictures(ImageView ivPreview, ArrayList<FileManagerItem> alFileManagerItems,
                                              int rvPosition, ImageView ivFileBackground,
                                              ImageView ivPlayButton, Context context) {
        if(getType(alFileManagerItems.get(rvPosition)).equals("video/*") ||
                getType(alFileManagerItems.get(rvPosition)).equals("image/*")) {
            // Выводить фоновое изображение под иконкой только для видео- и фотофайлов
            ivFileBackground.setVisibility(View.VISIBLE);
            // Код ниже используется для превьюшек видео- и фотофайлов
            if(getType(alFileManagerItems.get(rvPosition)).equals("video/*")) {
                // Задать ширину превью равной ширине иконки
                ivPreview.getLayoutParams().width = getPix(context);
                // requestLayout makes the changed width take effect; without it the new layout
                // parameters would wait for an unrelated layout pass.
                ivPreview.requestLayout();
                // Код ниже используется, чтобы отобразить кнопку "Воспроизведения" на iv_play_button
                ivPlayButton.setVisibility(View.VISIBLE);
                // Loads the video path string into the preview, cropped to fill the view.
                Glide.with(context)
                        .load(alFileManagerItems.get(rvPosition).getPath())
                        .centerCrop()
                        .into(ivPreview);
            } else {
                // A recycled row may have shown a video before.
                ivPlayButton.setVisibility(View.GONE);
                Glide.with(context)
                        .load(new File(alFileManagerItems.get(rvPosition).getPath()))
                        .centerCrop()
                        .into(ivPreview);
            }
        } else {
            // Both overlays are hidden for other types because a reused row may still show them
            // from an earlier item.
            ivFileBackground.setVisibility(View.GONE);
            ivPlayButton.setVisibility(View.GONE);
        }
    }

    // Перевести 44dp в пиксели
    private int getPix(Context context) {
        // applyDimension multiplies by the screen density: at a density of 2.0, 44 dp become 88
        // px, and the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                44,
                context.getResources().getDisplayMetrics());
    }

    public String getType(FileManagerItem fileManagerItem) {

        // Получить MIME type для файла в зависимости от его расширения
        String type = "application/*";

        switch (fileManagerItem.getExtension()) {

            case "docx":
            case "doc":
                type = "application/msword";
                break;
            case "pdf":
                type = "application/pdf";
                break;
            case "xlsx":
            case "xls":
                type = "application/vnd.ms-excel";
                break;
            case "mp4":
            case "3gpp":
            case "webm":
                type = "video/*";
                break;
            case "mp3":
            case "m4a":
                type = "audio/*";
                break;
            case "jpg":
            case "png":
                type = "image/*";
                break;
            case "txt":
                type = "text/*";
                break;
            case "zip":
                type = "application/zip";
                break;
            case "rar":
                type = "application/x-rar-compressed";
                break;
        }

        return type;
    }

    // Получить дату в определенном формате
    public String getDate(long lastModified) {

        // Использовать английскую локаль
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // Указать время в миллисекундах для объекта calendar
        cal.setTimeInMillis(lastModified);

        // The layout of the result is set by the pattern in Constants. The time is read from
        // lastModified as epoch milliseconds in the calendar's default time zone.
        return DateFormat.format(Constants.ARGS_KEY_DATE_FORMAT, cal).toString();
    }

    // Получить MIME тип файла
    public String getMimeType(Uri uri, Context context) {
        String mimeType;
        String extension;

        // A content URI is asked of its provider; any other scheme goes through the extension in
        // the URI string, lowercased so "IMG.JPG" resolves like "img.jpg". Either lookup can
        // return null when the type is unknown, and a URI without a scheme throws here.
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension.toLowerCase());
        }

        return mimeType;
    }
}
