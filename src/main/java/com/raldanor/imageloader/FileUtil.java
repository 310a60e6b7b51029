package com.raldanor.imageloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtil {

    /**
     * Copies a directory tree when isFolder is true, otherwise a single file; existing target
     * files are overwritten. A missing source returns without error, and I/O failures are thrown
     * to the caller.
     */
    public static void copy(String srcPath, String toPath, boolean isFolder) throws Exception {
        if (isFolder) {
            //新建目标目录
            (new File(toPath)).mkdirs();
            //获取源文件夹当前下的文件或目录
            File srcDir = new File(srcPath);
            // The target directory is already created by now, so a missing source still leaves an
            // empty target directory.
            if (!srcDir.exists()) {
                return;
            }
            String[] file = srcDir.list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                // Handles source paths with or without a trailing separator so the separator is
                // not doubled.
                if (srcPath.endsWith(File.separator)) {
                    temp = new File(srcPath + file[i]);
                } else {
                    temp = new File(srcPath + File.separator + file[i]);
                }

                if (temp.isFile()) {
                    try (FileInputStream input = new FileInputStream(temp);
                         FileOutputStream output = new FileOutputStream(toPath + "/" + temp.getName())) {
                        byte[] b = new byte[1024];
                        int len;
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                    }
                }
                if (temp.isDirectory()) {//如果是子文件夹
                    // Subdirectories are copied recursively under the same name in toPath.
                    copy(srcPath + "/" + file[i], toPath + "/" + file[i], true);
                }
            }
        } else {
            if (!new File(srcPath).exists()) {
                return;
            }
            try (InputStream inStream = new FileInputStream(srcPath)) { //读入原文件
                File file = new File(toPath);

                // Parent directories are created first. createNewFile leaves an existing file alone,
                // and the stream below then truncates it.
                file.getParentFile().mkdirs();
                file.createNewFile();

                try (FileOutputStream fs = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, length);
                    }
                }
            }
        }

    }

    /**
     * Like copy, but cover decides whether existing target files are replaced. A single-file
     * source with an existing target and cover false is skipped, and a missing source returns
     * without error.
     */
    public static void copyFolderByCover(String srcPath, String toPath, boolean cover) throws Exception {
        if (!new File(srcPath).isDirectory()) {
            if (!new File(srcPath).exists()) {
                return;
            }
            File toFile = new File(toPath);
            if (toFile.exists()) {
                if (cover) {
                    toFile.delete();
                } else {
                    return;
                }
            }
            try (InputStream inStream = new FileInputStream(srcPath)) { //读入原文件

                toFile.getParentFile().mkdirs();
                toFile.createNewFile();
                try (FileOutputStream fs = new FileOutputStream(toFile)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, length);
                    }
                }
            }
            return;
        }

        //新建目标目录
        (new File(toPath)).mkdirs();
        //获取源文件夹当前下的文件或目录
        File srcDir = new File(srcPath);
        String[] file = srcDir.list();
        File temp = null;
        for (int i = 0; i < file.length; i++) {
            if (srcPath.endsWith(File.separator)) {
                temp = new File(srcPath + file[i]);
            } else {
                temp = new File(srcPath + File.separator + file[i]);
            }

            if (temp.isFile()) {
                //如果开启覆盖修改且已存在该文件或者文件不存在时才执行复制，否则不操作
                File targetFile = new File(toPath + File.separator + temp.getName());
                // Copies when the target is absent, or when it exists and cover is true. With
                // cover false and an existing target, the file is skipped.
                if (targetFile.exists() && cover || !targetFile.exists()) {
                    //如果是覆盖，由输出流覆盖原文件内容
                    if (targetFile.exists() && cover) {
                        // createNewFile changes nothing on an existing file; the FileOutputStream
                        // below truncates it before writing.
                        targetFile.createNewFile();
                    }
                    try (FileInputStream input = new FileInputStream(temp);
                         FileOutputStream output = new FileOutputStream(targetFile)) {
                        byte[] b = new byte[1024];
                        int len;
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                    }
                }
            }
            if (temp.isDirectory()) {//如果是子文件夹
                // Subdirectories are copied recursively with the same cover.
                copyFolderByCover(srcPath + File.separator + file[i], toPath + File.separator + file[i], cover);
            }
        }
    }

    /**
     * 目录或文件删除
     * @param path 目录或文件
     * @param isFolder 是否按目录递归删除
     * @return 删除状态
     */
    public static boolean delDir(String path, boolean isFolder) {
        // With isFolder, deletes a file or a whole tree depth-first, because File.delete removes a
        // directory only once it is empty. Returns false for a missing path.
        if (isFolder) {
            File file = new File(path);
            if (file.isFile()) {//兼容文件
                return file.delete();
            } else {
                if (file.isDirectory()) {
                    if (file.listFiles().length == 0) {
                        return file.delete();
                    } else {
                        int fileCount = file.listFiles().length;
                        File[] delFile = file.listFiles();
                        for (int i = 0; i < fileCount; i++) {
                            // Subdirectories are emptied first. Results for each child are not
                            // checked; only the final delete of path decides the return value.
                            if (delFile[i].isDirectory()) {
                                delDir(delFile[i].getAbsolutePath(), true);
                            }
                            delFile[i].delete();
                        }
                        return file.delete();
                    }
                }
                return false;
            }
        } else {
            // Without isFolder, only a plain file or an empty directory can be removed.
            return new File(path).delete();
        }
    }

    public static boolean delFile(String path) {
        return new File(path).delete();
    }
}
