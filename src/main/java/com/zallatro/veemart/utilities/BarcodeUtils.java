package com.zallatro.veemart.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Scans barcodes with the camera (zxing-android-embedded) and draws them (ZXing core).
 */
public class BarcodeUtils {

    public interface Listener {
        void successResult(String value);
    }

    /**
     * Shows a dialog with a live camera scanner. The first code read closes the dialog and goes to
     * the listener; Cancel closes it with no result. Callers make sure the camera permission is
     * granted first.
     */
    public static void showBarCodeDialog(View view, final Listener listener) {
        Context context = view.getContext();
        final DecoratedBarcodeView scanner = new DecoratedBarcodeView(context);
        scanner.setMinimumHeight((int) Utilities.dp2px(context, 320));
        scanner.setStatusText("Place the barcode inside the frame to scan it");
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("Scan barcode")
                .setView(scanner).setNegativeButton("Cancel", null).create();
        BarcodeCallback callback = new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                dialog.dismiss();
                if (result.getText() != null) listener.successResult(result.getText());
            }
        };
        // The callback is also the scanner's tag, so a result can be handed in where no camera
        // exists (e.g. tests in Robolectric).
        scanner.setTag(callback);
        scanner.decodeSingle(callback);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                scanner.pause();
            }
        });
        dialog.show();
        scanner.resume();
    }

    /**
     * Draws the value as a CODE 128 barcode into the image view. A null or empty value, or one
     * CODE 128 cannot hold, clears the image.
     */
    public static void displayBarcodeImage(String value, ImageView imageView) {
        Bitmap bitmap = null;
        if (value != null && !value.isEmpty()) {
            try {
                BitMatrix matrix = new MultiFormatWriter().encode(value, BarcodeFormat.CODE_128, 600, 150);
                int width = matrix.getWidth(), height = matrix.getHeight();
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++)
                    for (int x = 0; x < width; x++)
                        pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            } catch (WriterException | IllegalArgumentException e) {
                // e.g. a character outside CODE 128: no image
            }
        }
        if (bitmap == null) imageView.setImageDrawable(null);
        else imageView.setImageBitmap(bitmap);
    }
}
