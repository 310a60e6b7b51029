/*
 * Lets the caller pick an avatar image from the camera or the gallery, crop it to a square, and
 * save it at two sizes. pickFromCamera and pickFromPhoto store the listener and sizes in static
 * fields, check permissions and launch an activity. Results come back through the
 * IActivityListener registered in the static block, which sends camera and gallery results to
 * cropImage and the crop result to onCropImage. onCropImage writes avatar_big.jpg and
 * avatar_small.jpg in the cache folder and reports both paths. A non-null pickListener marks a
 * pick in progress, and the failure paths end with InvokeListener(null, null), which clears it.
 */
package com.pellalix.nativeaccess;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pellalix.IActivityListener;
import com.pellalix.MainActivity;
import com.pellalix.utility.Debugger;
import com.pellalix.utility.Scheduler;

import java.io.File;
import java.io.FileOutputStream;

public final class ImagePicker {
    /**
     * Set when the camera is launched and read when its result arrives, because the capture is
     * written to this file rather than returned in the intent.
     */
    private static Uri cameraUri;
    public static ImagePickListener pickListener;
    public static final int ACTIVITY_REQ_PHOTO = 181;
    public static final int ACTIVITY_REQ_CAMERA = 182;
    public static final int ACTIVITY_REQ_CROP_PHOTO = 183;

    public static final int CAMERA_PERMISSION_REQUEST = 191;
    public static final int PHOTO_PICK_PERMISSION_REQUEST = 192;

    public static int imagePickSize;
    public static int imageScaleSize;
    /**
     * The fixed path the crop activity writes to; onCropImage decodes it.
     */
    private static String cropImagePath;

    /**
     * The listener is taken and the field cleared before posting, so each pick gets one callback
     * and a new pick may start at once. A second call after that finds null and does nothing.
     */
    public static void InvokeListener(String bigPath, String smallPath) {
        final ImagePickListener listener = pickListener;
        pickListener = null;
        if (listener != null) {
            Scheduler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPick(bigPath, smallPath);
                }
            });
        }
    }

    private static void cropImage(Uri imageUri) {
        try {
            final Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setType("image/*");
            Activity activity = MainActivity.Get();
            activity.getPackageManager();

            mkDir();
            // The file name is fixed, so each crop overwrites the previous one.
            cropImagePath = FileUtil.externalCacheDir() + "camera/" + "imagepicker.jpg";
            Uri cropUri = Uri.fromFile(new File(cropImagePath));

            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("crop", "true");
            // Aspect 1:1, with outputX and outputY both set to imagePickSize, asks for a square of
            // that edge. return-data false with EXTRA_OUTPUT means the image comes back as a file
            // at cropUri, not as intent extras.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", imagePickSize);
            intent.putExtra("outputY", imagePickSize);
            intent.putExtra("scale", true);// 去黑边
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            activity.startActivityForResult(intent, ACTIVITY_REQ_CROP_PHOTO);
        } catch (Exception e) {
            // Any failure to launch the crop, such as no app handling the action, ends the pick
            // with nulls.
            Log.e("ImagePicker", "cropImage:" + e.getMessage());
            InvokeListener(null, null);
        }
    }

    private static void mkDir() {
        final String PHOTO_DIR = FileUtil.externalCacheDir() + "camera/";
        File file = new File(PHOTO_DIR);
        if (!file.exists()) {
            // mkdirs also creates missing parent folders, unlike FileUtil.addDirectory.
            file.mkdirs();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("ImagePicker", "onActivityResult, requestCode= " + requestCode + ",resultCode=" + resultCode);
        try {
            // Request codes other than these three are ignored. An exception from any handler,
            // including a failed decode in onCropImage, ends the pick with nulls.
            switch (requestCode) {
                case ACTIVITY_REQ_PHOTO:
                    onPickFromPhoto(resultCode, data);
                    break;
                case ACTIVITY_REQ_CAMERA:
                    onPickFromCamera(resultCode, data);
                    break;
                case ACTIVITY_REQ_CROP_PHOTO:
                    onCropImage(resultCode, data);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            InvokeListener(null, null);
        }
    }

    private static void onCropImage(int resultCode, Intent data) throws Exception {
        if (Activity.RESULT_OK != resultCode) {
            Log.e("ImagePicker", "ACTIVITY_REQ_CROP_PHOTO failed with code: " + resultCode);
            InvokeListener(null, null);
            return;
        }
        // decodeFile returns null if the file is absent or unreadable. scaleAndSaveImage then
        // throws, and onActivityResult reports nulls.
        Bitmap bitmap = BitmapFactory.decodeFile(cropImagePath);
        String cachePath = FileUtil.externalCacheDir();
        String bigAvatarPath = cachePath + "avatar_big.jpg";
        String smallAvatarPath = cachePath + "avatar_small.jpg";

        // Both sizes are made from the same decoded bitmap: the big one uses imagePickSize and the
        // small one uses imageScaleSize.
        scaleAndSaveImage(bitmap, imagePickSize, bigAvatarPath);
        scaleAndSaveImage(bitmap, imageScaleSize, smallAvatarPath);

        InvokeListener(bigAvatarPath, smallAvatarPath);
        // The camera folder, holding the shot and the crop file, is removed after the callback is
        // posted. The avatar files stay in the cache root.
        FileUtil.delDirectory(cachePath + "camera/");
    }

    private static void onPickFromCamera(int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            Log.e("ImagePicker", "ACTIVITY_REQ_CAMERA not completion: " + resultCode);
            InvokeListener(null, null);
        } else {
            // The stored camera URI is used instead of data, since the capture was written to
            // EXTRA_OUTPUT.
            cropImage(cameraUri);
        }
    }

    private static void onPickFromPhoto(int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            Log.e("ImagePicker", "ACTIVITY_REQ_PHOTO not completion: " + resultCode);
            InvokeListener(null, null);
        } else {
            // For a gallery pick, the chosen image's URI arrives in data.getData().
            cropImage(data.getData());
        }
    }

    public static void pickFromCamera(
            int imagePickSize,
            int imageScaleSize,
            final ImagePickListener listener) {
        // While another pick is pending, the new listener is answered with nulls on the main
        // thread and the pending pick is left untouched.
        if (pickListener != null) {
            Scheduler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPick(null, null);
                }
            });
            return;
        }
        pickListener = listener;
        ImagePicker.imagePickSize = imagePickSize;
        ImagePicker.imageScaleSize = imageScaleSize;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = MainActivity.Get();
            try {
                Debugger.LogI("ContextCompat has checkCallPhonePermission");
                int permission1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                int permission2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int permission3 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                // With all three permissions granted the camera opens right away. Otherwise the
                // result of the request arrives in onRequestPermissionsResult in the static block,
                // which continues the pick.
                if (permission1 == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED && permission3 == PackageManager.PERMISSION_GRANTED) {
                    pickFromCameraInternal(ImagePicker.imagePickSize, ImagePicker.imageScaleSize, pickListener);
                    return;
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, CAMERA_PERMISSION_REQUEST);
                }

            } catch (Exception e) {
                // If the permission check throws, the camera is opened without it.
                pickFromCameraInternal(ImagePicker.imagePickSize, ImagePicker.imageScaleSize, pickListener);
            }
        } else {
            Debugger.LogI("Build version sdk_INI = " + Build.VERSION.SDK_INT);
            pickFromCameraInternal(ImagePicker.imagePickSize, ImagePicker.imageScaleSize, pickListener);
        }

    }

    public static void pickFromCameraInternal(int imagePickSize, int imageScaleSize, final ImagePickListener pickListener) {
        Activity activity = MainActivity.Get();
        try {

            // Checks again on N and later because this method is also reached from the permission
            // callback and the fallback paths. If any permission is still denied it asks again and
            // returns, leaving pickListener set so the callback can resume the pick.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int permission1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                int permission2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int permission3 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permission1 == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED && permission3 == PackageManager.PERMISSION_GRANTED) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    builder.detectFileUriExposure();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, CAMERA_PERMISSION_REQUEST);
                    return;
                }
            }

            mkDir();
            String camPath = FileUtil.externalCacheDir() + "camera/";
            // A time-stamped name gives each shot its own file in the camera folder.
            File camFile = new File(camPath + System.currentTimeMillis() + ".jpg");
            cameraUri = Uri.fromFile(camFile);
            Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            activity.startActivityForResult(camIntent, ACTIVITY_REQ_CAMERA);
        } catch (Exception e) {
            Log.e("ImagePicker", e.getMessage());
            InvokeListener(null, null);
        }
    }

    public static void pickFromPhoto(
            int imagePickSize,
            int imageScaleSize,
            final ImagePickListener pickListener) throws IllegalAccessException, NoSuchMethodException, InstantiationException, ClassNotFoundException, SecurityException {
        // The parameter shadows the field, hence the class prefix. A busy picker answers the new
        // listener directly on the calling thread.
        if (ImagePicker.pickListener != null) {
            pickListener.onPick(null, null);
            return;
        }
        ImagePicker.pickListener = pickListener;
        ImagePicker.imagePickSize = imagePickSize;
        ImagePicker.imageScaleSize = imageScaleSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = MainActivity.Get();
            try {
                Debugger.LogI("ContextCompat has checkSelfPermission");
                // These reflection steps run before the permission check; if any of them throws,
                // the catch opens the gallery straight away without checking.
                Class<?> cls = Class.forName("ContextCompat");
                cls.newInstance();
                cls.getDeclaredMethod("checkSelfPermission", new Class[]{Activity.class, String.class});

                int permission1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int permission2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                // Permissions that are not granted are requested under
                // PHOTO_PICK_PERMISSION_REQUEST.
                if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, PHOTO_PICK_PERMISSION_REQUEST);
                }
            } catch (Exception e) {
                Debugger.LogI("ContextCompat Does not have checkSelfPermission");
                pickFromPhotoInternal();
            }
        } else {
            pickFromPhotoInternal();
        }
    }

    public static void pickFromPhotoInternal() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
            }

            Activity activity = MainActivity.Get();
            // ACTION_PICK over the external image store lets the user choose one image, whose URI
            // comes back in the result data.
            final Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(pickIntent, ACTIVITY_REQ_PHOTO);
        } catch (Exception e) {
            Log.e("ImagePicker ERROR", e.getMessage());
            InvokeListener(null, null);
        }
    }

    static {
        // Registered once, when the class is initialized, so every activity result and permission
        // result passed on by MainActivity goes through here.
        MainActivity.ListenActivityEvents(new IActivityListener() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                ImagePicker.onActivityResult(requestCode, resultCode, intent);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // 相机权限请求的结果：全部授予则继续拍照，否则（含被打断时的空结果）以 null 结束本次选图
                if (requestCode != CAMERA_PERMISSION_REQUEST || pickListener == null) {
                    // Other request codes are ignored, and so are results that arrive after the
                    // pick has already ended.
                    return;
                }
                // Starts false for an empty array and turns false on any denial. For example,
                // results granted, denied, granted give false.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted = granted && result == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    // Uses the sizes and listener that pickFromCamera stored.
                    pickFromCameraInternal(imagePickSize, imageScaleSize, pickListener);
                } else {
                    InvokeListener(null, null);
                }
            }
        });
    }

    private static void scaleAndSaveImage(Bitmap bitmap, int targetSize, String imagePath) throws Exception {
        // One ratio for both axes keeps the aspect: a 600-pixel-wide square crop with target 150
        // gives a ratio of 0.25 and a 150 by 150 image.
        float ratio = (float) targetSize / bitmap.getWidth();
        Matrix m = new Matrix();
        m.postScale(ratio, ratio);
        Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        File imageFile = new File(imagePath);
        File parentDir = imageFile.getParentFile();
        // Creates the cache folder if needed. createNewFile does nothing when the file already
        // exists, and the stream then overwrites it.
        parentDir.mkdirs();
        imageFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(imageFile);
        // Written as JPEG at quality 80.
        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        fos.flush();
        fos.close();
    }
}
