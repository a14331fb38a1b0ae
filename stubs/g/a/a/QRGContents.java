/*
 * Stand-in for the QR generator library's constants (not the library's code): written from the
 * calls in ActivityViewQRCloudID. The encoding itself is done by zxing core in QRGEncoder.
 */
package g.a.a;

public final class QRGContents {

    public static final class ImageType {
        public static final int IMAGE_PNG = 0;
    }
}
