/*
 * Collects what one share will send: text lines in the order added, an optional image Uri, a
 * chooser title, and a MIME type that every setter overwrites, so the last setter called decides
 * the type.
 */
package com.fenvitix.friend;

import android.net.Uri;

import java.util.ArrayList;

class SystemShareData {

    private final String TEXT_GENERAL_MIME = "text/plain";
    private final String IMAGE_MIME = "image/*";

    private ArrayList<String> texts;
    private Uri image;
    private String shareType;
    private String title;

    SystemShareData() {
        texts = new ArrayList<>();
        title = "";
    }

    /**
     * Counts as empty only with no text line and no image Uri.
     */
    Boolean isEmpty() {
        if ((texts.size() == 0) && (image == null)) return true;
        return false;
    }

    ArrayList<String> getTexts() {
        return texts;
    }

    Uri getImage() {
        return image;
    }

    String getShareType() {
        return shareType;
    }

    String getTitle() {
        return title;
    }

    void setText(String text) {
        this.texts.add(text);

        // The title follows the latest text added, so a later setText replaces it, while links
        // never change it.
        title = text;
        shareType = TEXT_GENERAL_MIME;
    }

    void setLink(String link) {
        this.texts.add(link);

        shareType = TEXT_GENERAL_MIME;
    }


    void setImage(Uri image) {
        this.image = image;

        shareType = IMAGE_MIME;
    }
}
