package com.app.sas_demo.util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Values handed between screens (the scanned QR code, the last photo) and small shared helpers.
 */
public class DATA {

    public static String qrCode = "";
    public static String imagePath = "";
    public static boolean isImageCaptured = false;

    public static void sysout(String msg) {
        System.out.println(msg);
    }

    /**
     * Loads the image at url into imageView; placeholder is a drawable shown meanwhile, 0 for none.
     * An empty url leaves only the placeholder.
     */
    public static void loadImageFromURL(String url, ImageView imageView, int placeholder) {
        if (url == null || url.isEmpty()) {
            if (placeholder != 0) {
                imageView.setImageResource(placeholder);
            }
            return;
        }
        RequestCreator requestCreator = Picasso.with(imageView.getContext()).load(url);
        if (placeholder != 0) {
            requestCreator.placeholder(placeholder);
        }
        requestCreator.into(imageView);
    }

    /**
     * Returns the text of the asset file assetName.
     */
    public static String loadHTML(Context context, String assetName) {
        try {
            InputStream inputStream = context.getAssets().open(assetName);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            return outputStream.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
