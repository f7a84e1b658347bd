/*
 * Holds a message dialog's title, format string with its arguments, and button text resources as a
 * Parcelable, so MessageDialogFragment can save and restore them. The constructor and
 * writeToParcel must handle the fields in the same order. If one changes without the other, every
 * later field is misread.
 */
package com.samsung.smartview.ui.dialog.messagedialog;

import android.os.Parcel;
import android.os.Parcelable;

class MessageDialogContent implements Parcelable {

    public static final Creator<MessageDialogContent> CREATOR = new ContentCreator();

    int titleResId;
    String format;
    Object[] formatArgs;
    int positiveButtonResId;
    int negativeButtonResId;

    MessageDialogContent() {
    }

    private MessageDialogContent(Parcel in) {
        this.titleResId = in.readInt();
        this.format = in.readString();
        // Each argument must be a type that Parcel.writeArray can write, or saving the dialog's
        // state throws.
        this.formatArgs = in.readArray(getClass().getClassLoader());
        this.positiveButtonResId = in.readInt();
        this.negativeButtonResId = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.titleResId);
        dest.writeString(this.format);
        dest.writeArray(this.formatArgs);
        dest.writeInt(this.positiveButtonResId);
        dest.writeInt(this.negativeButtonResId);
    }

    /**
     * The raw Creator's two methods delegate to typed helpers, which build the content from the
     * parcel and size new arrays.
     */
    static class ContentCreator implements Creator {

        @Override
        public Object createFromParcel(Parcel source) {
            return this.createContent(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.createArray(size);
        }

        public MessageDialogContent createContent(Parcel in) {
            return new MessageDialogContent(in);
        }

        public MessageDialogContent[] createArray(int size) {
            return new MessageDialogContent[size];
        }
    }
}
