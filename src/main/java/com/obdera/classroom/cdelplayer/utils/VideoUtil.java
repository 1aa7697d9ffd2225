/*
 * Decrypts a downloaded video in place. In the given directory it reads videofile.dat and writes
 * into the existing videofile.mp4 through AES.decryptFile, keyed by androidid. Returns false
 * without touching any file when either string is empty.
 */
package com.obdera.classroom.cdelplayer.utils;

import android.content.Context;

import com.obdera.frame.crypto.AES;
import com.obdera.frame.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.crypto.BadPaddingException;

/**
 * 视频文件相关的工具类
 */

public class VideoUtil {

    /**
     * 对目录下mp4加密文件进行解密
     * 
     * @param downloadpath
     *            视频文件下载目录路径
     * @param androidid
     *            androidid
     * @throws BadPaddingException
     *             加密文件不存在时抛出
     * @throws IOException
     *             mp4文件不存在时抛出
     * @throws Exception
     *             解密过程中的其他异常
     * @return 解密结果
     */
    public static boolean decryptMp4File(Context context, String downloadpath,
                                         String androidid) throws BadPaddingException, IOException,
            Exception {
        boolean decryptFile = false;
        if (StringUtil.isNotNull(androidid) && StringUtil.isNotNull(downloadpath)) {

            final File encryptFile = new File(downloadpath, "videofile.dat");

            final File mp4file = new File(downloadpath, "videofile.mp4");
            // The two missing-file cases throw different exception types, so callers can tell them
            // apart by type alone.
            if (!encryptFile.exists()) {
                throw new BadPaddingException();
            }
            if (!mp4file.exists()) {
                throw new IOException();
            }

            // The mp4 must already exist, because it is not created here. In "rwd" mode, content
            // changes are written synchronously to storage.
            final RandomAccessFile raf = new RandomAccessFile(mp4file, "rwd");

            decryptFile = AES.decryptFile(encryptFile, raf, androidid);
        }
        return decryptFile;
    }

}
