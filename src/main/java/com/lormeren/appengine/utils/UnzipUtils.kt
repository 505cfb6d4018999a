package com.lormeren.appengine.utils

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipFile

object UnzipUtils {

    private const val BUFFER_SIZE = 4096

    @Throws(IOException::class)
    fun unzip(zipFilePath: File, destDirectory: String) {
        val destDir = File(destDirectory)
        if (!destDir.exists()) {
            destDir.mkdirs()
        }
        ZipFile(zipFilePath).use { zip ->
            zip.entries().asSequence().forEach { entry ->
                zip.getInputStream(entry).use { input ->
                    val filePath = destDirectory + File.separator + entry.name
                    // skip entries that would resolve outside the destination directory
                    if (!File(filePath).canonicalPath.startsWith(destDir.canonicalPath + File.separator)) {
                        return@forEach
                    }
                    // Parent folders of each file are created before it is written.
                    if (!entry.isDirectory) {
                        // if the entry is a file, extract it
                        File(filePath).parentFile?.mkdirs()
                        extractFile(input, filePath)
                    } else {
                        // if the entry is a directory, make the directory
                        val dir = File(filePath)
                        // mkdirs creates any missing parent levels and its result is ignored.
                        dir.mkdirs()
                    }
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun extractFile(inputStream: InputStream, destFilePath: String) {
        // An existing file at this path is overwritten.
        val bos = BufferedOutputStream(FileOutputStream(destFilePath))
        val bytesIn = ByteArray(BUFFER_SIZE)
        var read: Int = inputStream.read(bytesIn)
        while (read != -1) {
            bos.write(bytesIn, 0, read)
            read = inputStream.read(bytesIn)
        }
        // Close flushes the buffer; if a read or write throws first, the stream is left open.
        bos.close()
    }
}
