// Stand-in for the Appwrite Android SDK: a file to upload with Storage.createFile.
package io.appwrite.models

import java.io.File

/**
 * Only fromFile exists here; the SDK also offers fromPath and fromBytes.
 */
class InputFile private constructor(val file: File) {
    companion object {
        fun fromFile(file: File): InputFile = InputFile(file)
    }
}
