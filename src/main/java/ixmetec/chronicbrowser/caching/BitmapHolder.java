package ixmetec.chronicbrowser.caching;

import android.graphics.Bitmap;

/**
 * Holds a bitmap together with its ident and row number.
 */
class BitmapHolder {
        String ident = "";
        int row = 0;
        Bitmap bitmap;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
