/*
 * Downloads a page over HTTP and stores it as website/index.html under the app's external
 * Downloads folder, then fetches the files named in the page's Content-Disposition headers into
 * the same folder. savePageContent is the entry point: it reads the body, writes it through
 * saveToFile, then calls saveLinkedFiles. saveLinkedFiles opens a second connection to the same
 * URL to read its headers, resolves each file name against the page URL, downloads the bytes and
 * saves them beside index.html. A non-200 response, or a file name that leads out of the target
 * folder, throws. getWebViewCaching returns the path where index.html lands.
 */
package com.lormeren.appengine.utils

import android.os.Environment
import com.lormeren.appengine.AppEngine
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object CacheWebView {

    fun savePageContent(urlString: String) {
        val url = URL(urlString)
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        // Reading responseCode sends the request; anything but 200 goes to the exception branch,
        // so nothing is written.
        val responseCode = connection.responseCode
        if (responseCode == HttpURLConnection.HTTP_OK) {
            val bufferedReader = BufferedReader(
                InputStreamReader(
                    connection.inputStream
                )
            )
            val content = StringBuilder()
            var inputLine: String?
            while (bufferedReader.readLine().also { inputLine = it } != null) {
                content.append(inputLine).append("\n")
            }
            // The page is saved as website/index.html, in the folder its linked files go to.
            val directory = File(
                AppEngine.instance().applicationContext.getExternalFilesDir(
                    Environment.DIRECTORY_DOWNLOADS
                ), "website"
            )
            // The folder must exist before FileOutputStream can create index.html in it.
            directory.mkdirs()
            saveToFile(content.toString().toByteArray(), "index.html", directory)
            bufferedReader.close()
            saveLinkedFiles(url, directory)
        } else {
            throw Exception("Error: $responseCode ${connection.responseMessage}")
        }
    }

    private fun saveLinkedFiles(url: URL, directory: File) {
        // A fresh connection to the page URL is opened; only its response headers are used, and
        // its response code is not checked.
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        val indexFileUrl = url.toString()
        connection.headerFields.forEach { map ->
            if (map.key?.equals("Content-Disposition", ignoreCase = true) == true) {
                map.value.forEach { contentDisposition ->

                    getFileNameFromContentDisposition(contentDisposition)?.let { filename ->
                        val fileUrl = resolveUrl(indexFileUrl, filename)
                        val fileContent = downloadFileContent(fileUrl)
                        saveToFile(fileContent, filename, directory)
                    }
                }
            }
        }
    }

    private fun saveToFile(content: ByteArray, fileName: String, directory: File? = null) {
        val directoryFromContext = directory ?: AppEngine.instance().applicationContext.getExternalFilesDir(
            Environment.DIRECTORY_DOWNLOADS
        )
        val file = File(
            directoryFromContext,
            fileName
        )
        // Rejects names whose canonical path lies outside the folder, such as ../x.
        val basePath = (directoryFromContext ?: File("")).canonicalPath
        // Appending the separator also rejects the folder itself and sibling folders that share
        // its prefix, such as website2.
        if (!file.canonicalPath.startsWith(basePath + File.separator)) {
            throw Exception("Error: invalid file name $fileName")
        }
        val writer = FileOutputStream(file)
        writer.write(content)
        writer.close()
    }

    private fun downloadFileContent(urlString: String): ByteArray {
        var result: ByteArray
        val url = URL(urlString)
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        val responseCode = connection.responseCode
        if (responseCode == HttpURLConnection.HTTP_OK) {
            val outputStream = ByteArrayOutputStream()
            val inputStream = BufferedInputStream(
                connection.inputStream
            )
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            val buffer = ByteArray(1024)
            var bytesRead: Int
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
            }
            inputStream.close()
            connection.disconnect()
            result = outputStream.toByteArray()
        } else {
            throw Exception("Error: $responseCode ${connection.responseMessage}")
        }
        return result
    }

    private fun getFileNameFromContentDisposition(contentDisposition: String): String? {
        // Group 1 holds a quoted name and group 2 an unquoted one up to the next semicolon; for
        // example, attachment; filename=a.css yields a.css.
        val filenamePattern = "filename\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))".toRegex()
        val matchResult = filenamePattern.find(contentDisposition)
        // Quoted file name first, unquoted one otherwise
        return matchResult?.groups?.get(1)?.value ?: matchResult?.groups?.get(2)?.value
    }

    private fun resolveUrl(baseUrl: String, link: String): String {
        val baseUrlObj = URL(baseUrl)
        // URL(context, spec) replaces the base's last path segment with a relative link, while an
        // absolute link replaces the whole base.
        val baseUrlObjWithoutLastSegment = URL(baseUrlObj, link)
        return baseUrlObjWithoutLastSegment.toString()
    }

    /**
     * Builds the same path savePageContent writes index.html to, without checking that the file
     * exists.
     */
    fun getWebViewCaching(): String = AppEngine.instance().applicationContext.getExternalFilesDir(
        Environment.DIRECTORY_DOWNLOADS
    )?.absolutePath + "/website/index.html"
}
