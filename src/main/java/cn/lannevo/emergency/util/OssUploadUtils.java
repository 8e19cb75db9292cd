/*
 * Uploads local images to an OSS bucket and returns their URLs. compress first shrinks each path
 * into the cache subfolder from compressDir. The copy is then put under a random key beneath
 * receipt/ by a lazily created, shared OSS client. sendIamge and sendIamges wrap this blocking
 * work in a Flowable that runs on the io scheduler and delivers on the main thread. Compressed
 * copies stay until App.clearCompresFilePath empties the folder.
 */
package cn.lannevo.emergency.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.lannevo.emergency.App;
import cn.lannevo.emergency.R;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * 图片先压缩到应用自己的目录,再上传到阿里云OSS,返回图片的地址
 */
public class OssUploadUtils {
    /**
     * Limit in pixels for the longest edge of the decoded bitmap before JPEG encoding.
     */
    private static final int MAX_SIDE = 1280;
    private static OSS oss;

    public static File compressDir(Context context) {
        File dir = new File(context.getCacheDir(), "compress");
        // mkdirs runs on every call; it returns false when the folder already exists, and that
        // result is ignored.
        dir.mkdirs();
        return dir;
    }

    public static Flowable<String> sendIamge(final String localPath) {
        // fromCallable defers the upload until subscription, so nothing is sent if the Flowable is
        // never subscribed.
        return Flowable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return upload(localPath);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uploads run one after another and the list keeps the input order. The first failure errors
     * the whole Flowable without returning the URLs already uploaded.
     */
    public static Flowable<List<String>> sendIamges(final List<String> localPaths) {
        return Flowable.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                List<String> urls = new ArrayList<>();
                for (String path : localPaths) {
                    urls.add(upload(path));
                }
                return urls;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Built once on first use; the endpoint and key pair come from string resources.
     */
    private static synchronized OSS getOss(Context context) {
        if (oss == null) {
            oss = new OSSClient(context, context.getString(R.string.oss_endpoint),
                    new OSSPlainTextAKSKCredentialProvider(context.getString(R.string.oss_access_key_id),
                            context.getString(R.string.oss_access_key_secret)));
        }
        return oss;
    }

    private static String upload(String localPath) throws Exception {
        App app = App.getInstance();
        String bucket = app.getString(R.string.oss_bucket);
        // A random UUID makes each key unique, so uploading the same file twice stores two
        // objects.
        String key = "receipt/" + UUID.randomUUID() + ".jpg";
        getOss(app).putObject(new PutObjectRequest(bucket, key, compress(app, localPath)));
        return getOss(app).presignPublicObjectURL(bucket, key);
    }

    /** 按比例缩小到最长边不超过MAX_SIDE,再以JPEG质量80写入压缩目录 */
    private static String compress(Context context, String localPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read and no pixel memory is allocated; an
        // unreadable file leaves both sizes at -1, so the sample stays 1.
        BitmapFactory.decodeFile(localPath, options);
        int sample = 1;
        // The sample doubles until the longest side divided by it fits. For 4000x3000 the loop
        // sees 4000, 2000, then 1000, giving sample 4 and a 1000x750 bitmap.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
        // decodeFile returns null for a missing or non-image file; the IOException here becomes an
        // error on the Flowable.
        if (bitmap == null) {
            throw new IOException("不是图片: " + localPath);
        }
        File out = new File(compressDir(context), UUID.randomUUID() + ".jpg");
        OutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } finally {
            stream.close();
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }
}
