package talbetec.pixelconcept.de.talbetec;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.Image;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.collections.MapsKt;

public final class MainActivity extends FlutterActivity {

    private final String channelName = "de.pixelconcept.talbeTec";
    private ProcessCameraProvider cameraProvider = null;
    private ExecutorService cameraExecutor = null;
    private PreviewView previewView = null;
    private ImageView imageView = null;
    private MethodChannel.Result pendingResult = null;
    private Bitmap lastBitmap = null;

    /**
     * Registers the method channel through which Flutter starts and stops scanning.
     *
     * @param flutterEngine engine whose messenger carries the channel
     */
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), channelName)
                .setMethodCallHandler((call, result) -> onMethodCall(MainActivity.this, call, result));
    }

    /**
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in {@link android.app.Activity#onSaveInstanceState}.  <b><i>Note: Otherwise it is null.</i></b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analyzer runs on this single thread, so frames are analyzed one at a time; it is
        // shut down in onDestroy.
        cameraExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraExecutor.shutdown();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, which comes from a cancelled request, counts as denied, and so
        // does any other request code. On a grant the permission check now passes and the camera
        // starts.
        if (requestCode == Companion.REQUEST_CODE &&
                !(grantResults.length == 0) &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission granted, retry starting camera
            requestCameraPermission();
        } else {
            // Permission denied
            Toast.makeText(this, "Camera permission denied", Toast.LENGTH_SHORT).show();
            if (pendingResult != null) {
                pendingResult.error("PERMISSION_DENIED", "Camera permission denied", null);
                pendingResult = null;
            }
        }
    }

    /**
     * Method for pre starting camera preview.
     * The first function that checks if the camera permission exists and only
     * continues if so. Because no app is allowed to access the camera without user permission
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.CAMERA},
                    Companion.REQUEST_CODE
            );
        }
    }

    /**
     * Start camera preview
     */
    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);

        // The listener runs on the main thread because it adds views and binds use cases.
        cameraProviderFuture.addListener(() -> {
            try {
                cameraProvider = cameraProviderFuture.get();
                setupCameraUseCases(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Adds the preview and image views on top of the Flutter content and
     * binds the preview and text analysis use cases to the back camera.
     *
     * @param cameraProvider provider the use cases are bound to
     */
    private void setupCameraUseCases(ProcessCameraProvider cameraProvider) {

        // Create a new camera preview view.
        previewView = new PreviewView(this);

        // Get the screen dimensions.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // For example, a 1080 × 2400 pixel screen gives a 756 pixel wide view placed 600 pixels
        // from the top.
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // Calculate layout width based on the screen width and the desired percentage.
        int layoutWidth = (int) (screenWidth * 0.70); // 70% screen
        // The height is a fixed 50 pixels, not scaled with the screen.
        int layoutHeight = 50;

        // Set the layout parameters of the camera preview view.
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
        layoutParams.topMargin = (int) (screenHeight * 0.25); // 25% of screen height
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        previewView.setLayoutParams(layoutParams);

        // The image view shares these same layout params and is added afterwards, so it covers the
        // preview exactly.
        addContentView(previewView, layoutParams);

        // Initialize the ImageView and add it as the top layer
        imageView = new ImageView(this);
        imageView.setLayoutParams(layoutParams);
        addContentView(imageView, layoutParams);

        // Log the screen and camera view dimensions for debugging.
        Log.d("CameraView", "Screen width: " + screenWidth + " pixels");
        Log.d("CameraView", "Screen height: " + screenHeight + " pixels");
        Log.d("CameraView", "Camera view width: " + layoutParams.width + " pixels");
        Log.d("CameraView", "Camera view height: " + layoutParams.height + " pixels");

        // Set up the preview use case.
        Preview preview = new Preview.Builder()
                .setTargetAspectRatio(1)
                .build();

        // Set the preview view.
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // Set up the image analysis use case.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setTargetResolution(new Size(1280, 720))
                .setBackpressureStrategy(0)
                .setTargetRotation(1)
                .build();

        // Set the analyzer.
        imageAnalysis.setAnalyzer(Objects.requireNonNull(cameraExecutor), this::analyzeFrame);

        // Set up the camera selector.
        CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

        try {
            // Unbind any previous use cases.
            cameraProvider.unbindAll();

            // Bind the use cases to the camera provider.
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);
        } catch (Exception e) {
            e.printStackTrace();
            if (pendingResult != null) {
                pendingResult.error("CAMERA_ERROR", e.getMessage(), null);
                pendingResult = null;
            }
        }
    }

    /**
     * This is the main analyse function for each camera frame.
     * It runs once for every frame. This makes it possible to
     * analyze the frame content by frame.
     *
     * @param imageProxy frame delivered by the image analysis use case
     */
    private void analyzeFrame(ImageProxy imageProxy) {
        // Every path must close the proxy exactly once, or ImageAnalysis stops delivering frames.
        // A null image closes it here, a failure in onAnalysisFailure, and a success in
        // processVinResults.
        Image image = imageProxy.getImage();
        if (image != null) {
            InputImage inputImage =
                    InputImage.fromMediaImage(image, imageProxy.getImageInfo().getRotationDegrees());

            TextRecognizer textRecognizer =
                    TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);

            // This is the main ml kit function
            Task<Text> task =
                    textRecognizer.process(inputImage);

            Function1<Text, Unit> callback = new ResultCallback(this, imageProxy);
            task.addOnSuccessListener(text -> invokeCallback(callback, text))
                    .addOnFailureListener(e -> onAnalysisFailure(imageProxy, e))
                    .addOnCompleteListener(completedTask -> textRecognizer.close());
        } else {
            imageProxy.close();
        }
    }

    private static final void invokeCallback(Function1 resultCallback, Object text) {
        resultCallback.invoke(text);
    }

    private static final void onAnalysisFailure(ImageProxy imageProxy, Exception exception) {
        imageProxy.close();
    }

    private static final void onMethodCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        if ("startScanning".equals(call.method)) {
            // A later startScanning replaces this result. It is answered when a VIN is found, and
            // with an error when the camera is denied or cannot be bound.
            activity.pendingResult = result;
            activity.requestCameraPermission();
        } else if ("stopScanning".equals(call.method)) {
            // The views are removed only while attached to a FrameLayout, so stopping twice leaves
            // nothing to remove. Before the camera provider is obtained there is nothing to unbind.
            if (activity.cameraProvider != null) {
                activity.cameraProvider.unbindAll();
            }

            // Remove the preview view from the layout
            FrameLayout previewView = activity.previewView;
            if (previewView != null && previewView.getParent() instanceof FrameLayout) {
                ((FrameLayout) previewView.getParent()).removeView(previewView);
            }

            // Remove the imageView from the layout
            ImageView imageView = activity.imageView;
            if (imageView != null && imageView.getParent() instanceof FrameLayout) {
                ((FrameLayout) imageView.getParent()).removeView(imageView);
            }
            result.success(null);
        } else {
            // Only the two scanning methods are handled; all others report not implemented to
            // Flutter.
            result.notImplemented();
        }
    }

    /**
     * Returns null when the frame has no image or the first plane cannot be decoded.
     */
    private final Bitmap decodeImage(ImageProxy imageProxy) {
        Image image = imageProxy.getImage();
        if (image == null) return null;

        // Only the first plane is read. get consumes its remaining bytes, leaving the buffer
        // position at its end.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);

        // The first plane holds a luminance byte per pixel, so the frame shows in grey.
        int width = image.getWidth();
        int rowStride = image.getPlanes()[0].getRowStride();
        Bitmap bitmap = null;
        try {
            int[] pixels = new int[width * image.getHeight()];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = 0xFF000000 | (bytes[i / width * rowStride + i % width] & 0xFF) * 0x010101;
            }
            bitmap = Bitmap.createBitmap(pixels, width, image.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Rejects any character outside ASCII letters and digits, and then checks the line against
     * 'I', 'O' and 'Q'. The 17-character length is checked by the caller.
     */
    private boolean isValidVin(String vin) {
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9]");
        Matcher matcher = pattern.matcher(vin);

        if (matcher.find()
                || vin.contains("I")
                || vin.contains("O")
                || vin.contains("Q")) {
            return false;
        }

        return true;
    }

    // Lets ResultCallback reach the private result handler.
    public static final void dispatchVinResults(MainActivity activity, Text results, ImageProxy imageProxy) {
        activity.processVinResults(results, imageProxy);
    }

    private final void processVinResults(Text results, ImageProxy imageProxy) {
        // The first line of exactly 17 valid characters wins. Later lines in the same frame are
        // not examined.
        for (Text.TextBlock block : results.getTextBlocks())
            for (Text.Line line : block.getLines()) {
                String lineText = line.getText();
                // A new list for each line keeps the confidences sent to Flutter limited to the
                // matched line's symbols.
                List<Map<String, Object>> detectedChars = new ArrayList();

                for (Text.Element element : line.getElements())
                    for (Text.Symbol symbol : element.getSymbols()) {
                        Map<String, Object> symbolMap = new LinkedHashMap();
                        String text = symbol.getText();
                        symbolMap.put("character", text);
                        symbolMap.put("confidence", symbol.getConfidence());
                        detectedChars.add(symbolMap);
                    }


                // If the detected text has 17 characters and is a valid VIN,
                // send it to Flutter and stop the camera.
                if (lineText.length() == Companion.VIN_LENGTH && isValidVin(lineText)) {
                    // Decoding must happen before the proxy is closed, because it reads the
                    // frame's buffer.
                    lastBitmap = decodeImage(imageProxy);
                    // The reply pairs "vin" with the line text and "confidence" with one map per
                    // symbol, holding "character" and "confidence".
                    Map<String, Object> vin_dict = MapsKt.mapOf(TuplesKt.to("vin", lineText), TuplesKt.to("confidence", detectedChars));
                    MethodChannel.Result result = this.pendingResult;
                    if (result != null) {
                        result.success(vin_dict);
                    }
                    // A Flutter result may be answered only once, so clearing it keeps later
                    // frames from replying again.
                    this.pendingResult = null;

                    // Unbinding stops further frames, so the scan ends after the first accepted
                    // VIN.
                    cameraProvider.unbindAll();

                    imageView.setImageBitmap(this.lastBitmap);
                    // The proxy is closed before returning so the shared close below is not
                    // reached a second time.
                    imageProxy.close();
                    return;
                }
            }

        imageProxy.close();
    }

    private static class Companion {

        /**
         * A VIN has exactly 17 characters.
         */
        private static final int VIN_LENGTH = 17;
        private static final int REQUEST_CODE = 1001;

        private Companion() {
        }
    }
}
