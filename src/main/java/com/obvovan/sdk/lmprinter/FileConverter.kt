/*
 * Expands PDZ archives into a work folder and reports the paths of the extracted files.
 * convertPDZtoPD3 hands each input path to unzipPDZFile, which returns one Result per file, and
 * the first result that is not NoError ends the loop. A file with a pd3 extension, or any other
 * extension that is not pdz, comes back as is under NoError, with a Notice or a Warning log. The
 * errorDescription of every Result comes from Log.pickMainLog over the logs gathered so far.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.ptouch.sdk.Logging
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

class FileConverter {


    /**
     * Ids count up from baseID, so NoError is 30200 and IOError is 30203.
     */
    enum class ErrorCode(val id: Int) {
        NoError(baseID),
        FileNotFound(baseID + 1),
        UnexpectedFileFormat(baseID + 2),
        IOError(baseID + 3)
    }

    data class Result(
        val filePaths: List<String>,
        val errorCode: ErrorCode,
        val logs: List<Log>,
        val errorDescription: String?
    )



    companion object {
        val baseID: Int = 30200


        @Throws(Exception::class)
        private fun unzipPDZFile(file: File, outputPath: String, methodName: String): Result {
            val outputFolder = File(outputPath)
            val allLogs: MutableList<Log> = mutableListOf()
            val resultFilePaths: MutableList<String> = mutableListOf()

            if (!file.exists()) {
                val code = ErrorCode.FileNotFound
                allLogs.add(
                    Logging.makeLocalLog(
                        Log.Level.Error,
                        "File not found: ${file.path}", code.id, methodName,
                        Logging.getCurrentFileName(), Logging.getCurrentLine()
                    )
                )
                return Result(arrayListOf(), code, allLogs, Log.pickMainLog(allLogs)?.errorDescription)
            }

            // The extension test ignores case, so "label.PD3" passes through unchanged.
            if (file.extension.endsWith("pd3", true)) {
                val code = ErrorCode.FileNotFound
                allLogs.add(
                    Logging.makeLocalLog(
                        Log.Level.Notice,
                        "Do not convert: ${file.path}", code.id, methodName,
                        Logging.getCurrentFileName(), Logging.getCurrentLine()
                    )
                )
                return Result(listOf(file.path), ErrorCode.NoError, allLogs, Log.pickMainLog(allLogs)?.errorDescription)
            }

            else if (!file.extension.endsWith("pdz", true)) {
                val code = ErrorCode.FileNotFound
                allLogs.add(
                    Logging.makeLocalLog(
                        Log.Level.Warning,
                        "Not a pdz file: ${file.path}", code.id, methodName,
                        Logging.getCurrentFileName(), Logging.getCurrentLine()
                    )
                )
                return Result(listOf(file.path), ErrorCode.NoError, allLogs, Log.pickMainLog(allLogs)?.errorDescription)
            }

            try {
                // mkdirs is attempted only when the folder is missing. A false return, or a
                // SecurityException from the check or the creation, ends the call with IOError and
                // no paths.
                if (!outputFolder.exists() && !outputFolder.mkdirs()) {
                    val code = ErrorCode.IOError
                    allLogs.add(
                        Logging.makeLocalLog(
                            Log.Level.Error,
                            "Fail to make dir: ${outputFolder.path}", code.id, methodName,
                            Logging.getCurrentFileName(), Logging.getCurrentLine()
                        )
                    )
                    return Result(arrayListOf(), ErrorCode.IOError, allLogs, Log.pickMainLog(allLogs)?.errorDescription)
                }
            } catch (e: SecurityException) {
                val code = ErrorCode.IOError
                allLogs.add(
                    Logging.makeLocalLog(
                        Log.Level.Error,
                        "Fail to make dir: ${outputFolder.path} : ${e.message}", code.id, methodName,
                        Logging.getCurrentFileName(), Logging.getCurrentLine()
                    )
                )
                return Result(arrayListOf(), ErrorCode.IOError, allLogs, Log.pickMainLog(allLogs)?.errorDescription)
            }

            try {
                // use closes the zip stream whether the loop ends normally or by an exception.
                ZipInputStream(BufferedInputStream(FileInputStream(file))).use { zipInputStream ->
                var zipEntry = zipInputStream.nextEntry

                while (zipEntry != null) {
                    val canonicalPath = outputFolder.canonicalPath
                    val canonicalFullPath = "$outputPath/${zipEntry.name}"

                    // Reject entries that would resolve outside the output folder
                    val zipPath = File(outputPath, zipEntry.name).canonicalPath
                    // Appending the separator means an entry that resolves to the folder itself
                    // also fails. For example, "../x.pd3" resolves beside the folder and throws a
                    // plain Exception. The IOException handler below does not catch it, so it
                    // propagates out of convertPDZtoPD3.
                    if (!zipPath.startsWith(canonicalPath + File.separator)) {
                        throw Exception(String.format("Found Zip Path Traversal Vulnerability with %s", zipPath))
                    }

                    BufferedOutputStream(FileOutputStream("$outputPath/${zipEntry.name}")).use { bufferedOutputStream ->

                    var byte = zipInputStream.read()
                    // read() returns -1 at the end of the current entry, not the end of the whole
                    // archive, so each output file gets only its own entry's bytes.
                    while (byte != -1) {
                        bufferedOutputStream.write(byte)
                        byte = zipInputStream.read()
                    }
                    }

                    zipInputStream.closeEntry()

                    // The recorded path is outputPath joined with the entry name as given, not the
                    // canonical path checked above.
                    resultFilePaths.add(canonicalFullPath)
                    zipEntry = zipInputStream.nextEntry
                }
                }

            } catch (e: IOException) {
                val code = ErrorCode.FileNotFound
                allLogs.add(
                    Logging.makeLocalLog(
                        Log.Level.Error,
                        "IOError : ${e.message}", code.id, methodName,
                        Logging.getCurrentFileName(), Logging.getCurrentLine()
                    )
                )
                return Result(arrayListOf(), ErrorCode.IOError, allLogs, Log.pickMainLog(allLogs)?.errorDescription)
            }
            return Result(resultFilePaths, ErrorCode.NoError, allLogs, Log.pickMainLog(allLogs)?.errorDescription)
        }

        @Throws(Exception::class)
        fun convertPDZtoPD3(pdzFilePaths: List<String>, workPath: String): Result {
            val resultFilePaths: MutableList<String> = mutableListOf()
            val allLogs: MutableList<Log> = mutableListOf()
            // All archives unzip into the same workPath. A later entry with the same name
            // therefore overwrites the earlier file, while both paths stay in the list.
            pdzFilePaths.forEach {
                val file = File(it)
                val unzipResult =unzipPDZFile(file, workPath, Logging.getCurrentMethodName())
                // A failure drops the paths gathered from earlier files but keeps their logs, then
                // appends the failing file's logs.
                if(unzipResult.errorCode != ErrorCode.NoError){
                    allLogs.addAll(unzipResult.logs)
                    return Result(arrayListOf(),unzipResult.errorCode,allLogs,Log.pickMainLog(allLogs)?.errorDescription)
                }
                resultFilePaths.addAll(unzipResult.filePaths)
                allLogs.addAll(unzipResult.logs)
            }
            return Result(resultFilePaths, ErrorCode.NoError, allLogs, Log.pickMainLog(allLogs)?.errorDescription)
        }
    }
}
