/*
 * Pairs a bitmap with a string identifier and a row number; only the bitmap has accessors.
 */
package ixmetec.chronicbrowser.caching;

import android.graphics.Bitmap;

class Holder {
        String sIdent = "";
        int irow = 0;
        Bitmap theBitmap;

        public Bitmap getBitmap() {
            return theBitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.theBitmap = bitmap;
        }
    }
