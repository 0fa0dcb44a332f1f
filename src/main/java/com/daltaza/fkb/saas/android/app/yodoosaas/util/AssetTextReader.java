/*
 * Loads one bundled asset's full text into a String via the app's AssetManager, returning an empty
 * string if opening or reading it fails.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @describe Asset资源文件读取工具
 */
public class AssetTextReader {

    // 始终读取固定的测试文件，fileName 未被使用
    public static String readAssetFile(final Context ctx, final String fileName) {

        android.content.res.Resources res = ctx.getResources();
        android.content.res.AssetManager am = res.getAssets(); // 得到该apk的AssetManager对象
        StringBuilder builder = new StringBuilder();
        try {
            InputStream is = am.open("test/xchjson.txt");// 从Assets中的文件获取输入流
            // Reads in 1024-byte chunks and decodes the whole content once with the default
            // charset.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int h = 0;
            while (( h = is.read(bytes)) != (-1)) {
                bos.write(bytes, 0, h);
            }
            // The buffer is appended only after the whole stream is read, so a failed read never
            // yields partial text.
            builder.append(bos.toString());
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Empty when open or read threw, because the builder was never appended to.
        return builder.toString();
    }
}
