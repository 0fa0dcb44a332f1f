package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;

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
            // Reads in 1024-byte chunks and decodes each chunk on its own with the default
            // charset.
            byte[] bytes = new byte[1024];
            int h = 0;
            while (( h = is.read(bytes)) != (-1)) {
                String string = new String(bytes, 0, h);
                builder.append(string);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
