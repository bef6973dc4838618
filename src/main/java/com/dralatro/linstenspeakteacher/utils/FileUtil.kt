/*
 * File helpers that split a name at its last dot, write bytes under the app's files directory or
 * the public Downloads directory, and map an extension to a MIME type. Both writers go through
 * writeFile, which creates missing parent directories and turns any exception into null.
 */
package com.dralatro.linstenspeakteacher.utils

import android.os.Environment
import android.webkit.MimeTypeMap
import com.dralatro.linstenspeakteacher.BaseApplication
import java.io.File

object FileUtil {

    /**
     * [base name, extension]; "a.b.pdf" gives ["a.b", "pdf"], "readme" gives ["readme", ""].
     */
    fun getFileInfo(name: String): Array<String> {
        val dot = name.lastIndexOf('.')
        // dot > 0 keeps a name with only a leading dot whole: ".profile" gives [".profile", ""],
        // and "a." gives ["a", ""].
        return if (dot > 0) arrayOf(name.substring(0, dot), name.substring(dot + 1)) else arrayOf(name, "")
    }

    /**
     * Writes under the app's files dir; null on failure.
     */
    fun saveFileToFileDir(path: String, data: ByteArray): File? {
        return writeFile(File(BaseApplication.instance.filesDir, path), data)
    }

    /**
     * Writes into the public Downloads; null on failure.
     */
    fun saveFileToPublicDirectory(name: String, data: ByteArray): File? {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        return writeFile(File(dir, name), data)
    }

    fun getFileMimeType(name: String): String {
        val extension = getFileInfo(name)[1].lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
    }

    private fun writeFile(file: File, data: ByteArray): File? {
        return try {
            // The result of mkdirs is ignored; if the directory is missing, writeBytes throws.
            file.parentFile?.mkdirs()
            // writeBytes overwrites an existing file.
            file.writeBytes(data)
            file
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
