/*
 * Renders receipt text into bitmaps and saves or reshapes those bitmaps for printing. Text is laid
 * out with StaticLayout at the canvas print width, with monospaced text and black on white.
 * Two-column lines are first padded with justifyLeftRight and then cut with wrapText. Bitmaps can
 * be stacked into one with joinBitmaps, cut into height-limited slices with splitBitmap, or saved
 * as PNG in the DCIM/GALMELOR folder through savePngFile, either directly or on a background
 * thread through generatePNGFile.
 */
package com.galmelor.poslib.utils.printing

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log
import com.galmelor.poslib.POSlibApp
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

object BitmapUtils {

    const val MAX_HEIGHT = 4096

    /**
     * Runs on the calling thread; generatePNGFile is the variant that moves this work to a new
     * thread.
     */
    fun saveJoinedBitmap(
        bitmaps: List<Bitmap>,
        printingCanvas: PrintingCanvas,
        filename: String,
        app: POSlibApp
    ) {
        savePngFile(joinBitmaps(bitmaps, printingCanvas), filename, app)

    }

    /**
     * Returns targetLength minus textLength spaces, or "" when the difference is zero or
     * negative.
     */
    fun makeSpaces(textLength: Int, targetLength: Int): String {
        var spaces = ""
        val spaceCount = targetLength - textLength
        if (spaceCount > 0) {
            for (i in 0 until spaceCount) {
                spaces = "$spaces "
            }
        }
        return spaces
    }

    /**
     * Pads the gap so the right text ends exactly at the end of a line. With lineLength 20,
     * "Total" and "9.99" join to 10 characters, which gives one line with 10 extra spaces. With a
     * 25-character join, the result spans two lines (40 characters) and gets 15 extra spaces.
     */
    fun justifyLeftRight(left: String, right: String, lineLength: Int): String {

        val joinedLength =
            (left + " " + right).length
        var lineCount = 0

        // Finds the smallest number of whole lines whose total width is at least the joined
        // length. The loop only ends when lineLength is positive.
        while (lineLength * lineCount < joinedLength) {
            lineCount += 1
        }

        val spaces = makeSpaces(joinedLength, lineLength * lineCount)

        return "$left $spaces$right"


    }

    /**
     * From Android Q onward the image goes through MediaStore with the name as the display name
     * and no ".png" added. Older versions write DCIM/GALMELOR/<name>.png directly, and mkdir
     * creates only the last folder level.
     */
    fun savePngFile(bitmap: Bitmap, fileName: String, app: POSlibApp) {
        try {
            val outputStream: OutputStream?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val resolver = app.contentResolver
                val imageDetails = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/GALMELOR")
                }
                val imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageDetails)
                outputStream = imageUri?.let { resolver.openOutputStream(it) }
            } else {
                val path =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "GALMELOR"
                val dir = File(path)
                if (!dir.exists())
                    dir.mkdir()
                val file = File(path, "${fileName}.png")
                outputStream = FileOutputStream(file)
            }
            // A null stream, for example when MediaStore insert returns null, writes nothing. Any
            // exception above is only logged, so callers get no failure signal.
            outputStream?.use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                it.flush()
            }

        } catch (e: Exception) {
            Log.e(this.toString(), e.toString(), e)

        }

    }

    /**
     * Cuts the text into lines of exactly lineLength characters, with the remainder on the
     * last line. For width 4: "abcdefghij" gives "abcd\nefgh\nij", "abcdefgh" gives two lines with
     * no trailing newline, and "" gives "".
     */
    fun wrapText(
        text: String,
        lineLength: Int
    ): String {

        val stringBuilder = StringBuilder()
        val length = text.length
        // lineLength must be positive, because zero throws ArithmeticException here. Lengths 10, 8
        // and 0 with width 4 give 3, 2 and 1 lines.
        var numOfLines = length / lineLength
        numOfLines += 1
        if (length % lineLength == 0 && numOfLines > 1) {
            numOfLines--
        }
        var offset = 0
        for (i in 0 until numOfLines) {
            if (i == numOfLines - 1) {
                stringBuilder.append(
                    text.subSequence(
                        offset,
                        text.length
                    )
                )
            } else {
                stringBuilder.append(
                    text.subSequence(
                        offset,
                        offset + lineLength
                    )
                ).append("\n")

            }
            offset += lineLength

        }

        return stringBuilder.toString()


    }

    /**
     * The bitmap is exactly as large as the layout: its width is printingCanvas.printSize and its
     * height is the total height of the wrapped lines, painted white before the text is drawn.
     */
    fun generateBitmap(
        printingParams: PrintingParams,
        printingCanvas: PrintingCanvas
    ): Bitmap {

        val text = printingParams.text
        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.color = Color.BLACK
        paint.isAntiAlias = true


        // If building the monospace style throws, the default typeface with the same style is used
        // instead.
        val typeFace = try {
            Typeface.create(Typeface.MONOSPACE, printingParams.typeface)
        } catch (e: Exception) {
            Typeface.create(Typeface.DEFAULT, printingParams.typeface)
        }

        paint.typeface = typeFace
        paint.textSize = printingParams.fontSize.getTextFontSize(printingCanvas).toFloat()
        paint.isLinearText = true

        val textPaint = TextPaint(paint)
        textPaint.isLinearText = true
        textPaint.isStrikeThruText = false

        val staticLayout = StaticLayout(
            text,
            textPaint,
            printingCanvas.printSize,
            printingParams.alignment,
            1.0f,
            0.0f,
            false
        )

        val bitMapHeight = staticLayout.height
        val bitMapWidth = staticLayout.width
        val bitmap = Bitmap.createBitmap(bitMapWidth, bitMapHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.translate(0f, 0f)
        staticLayout.draw(canvas)

        return bitmap

    }

    /**
     * Lays the text out at printSize minus padding and then shifts it right by padding on a white
     * bitmap, so the result is still printSize wide. For example, printSize 400 and padding 40
     * wrap the text at 360 pixels and leave a 40-pixel blank strip on the left.
     */
    fun generateBitmapWithPaddingLeft(
        printingParams: PrintingParams,
        printingCanvas: PrintingCanvas,
        padding: Int
    ): Bitmap {

        val text = printingParams.text
        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.color = Color.BLACK
        paint.isAntiAlias = true


        val typeFace = try {
            Typeface.create(Typeface.MONOSPACE, printingParams.typeface)
        } catch (e: Exception) {
            Typeface.create(Typeface.DEFAULT, printingParams.typeface)
        }

        paint.typeface = typeFace
        paint.textSize = printingParams.fontSize.getTextFontSize(printingCanvas).toFloat()
        paint.isLinearText = true

        val textPaint = TextPaint(paint)
        textPaint.isLinearText = true
        textPaint.isStrikeThruText = false

        val staticLayout = StaticLayout(
            text,
            textPaint,
            printingCanvas.printSize - padding,
            printingParams.alignment,
            1.0f,
            0.0f,
            false
        )

        val bitMapHeight = staticLayout.height
        val bitMapWidth = staticLayout.width
        val bitmap = Bitmap.createBitmap(bitMapWidth, bitMapHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        canvas.drawColor(Color.WHITE)
        canvas.translate(0f, 0f)
        staticLayout.draw(canvas)

        val bitmapWithPadding =
            Bitmap.createBitmap(bitmap.width + padding, bitmap.height, Bitmap.Config.ARGB_8888)

        val canvasPadding = Canvas(bitmapWithPadding)

        canvasPadding.drawColor(Color.WHITE)

        canvasPadding.drawBitmap(bitmap, padding.toFloat(), 0f, null)

        return bitmapWithPadding

    }

    fun generateMultiTextBitmap(
        printingMultiLineParams: PrintingMultiLineParams,
        printingCanvas: PrintingCanvas
    ): Bitmap {
        val spaceBetween = justifyLeftRight(
            printingMultiLineParams.leftString,
            printingMultiLineParams.rightString,
            printingMultiLineParams.fontSize.getTextFontLength(printingCanvas)
        )

        // Because justifyLeftRight pads to whole lines, every wrapped line is full. With 10
        // characters per line, "Coffee" and "12.50" become "Coffee" plus four spaces on the first
        // line and five spaces plus "12.50" on the second.
        val text = wrapText(spaceBetween, printingMultiLineParams.fontSize.getTextFontLength(printingCanvas))

        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.color = Color.BLACK
        // Anti-aliasing is off here, unlike in the single-text generators.
        paint.isAntiAlias = false


        val typeFace = try {
            Typeface.create(Typeface.MONOSPACE, printingMultiLineParams.typeface)
        } catch (e: Exception) {
            Typeface.create(Typeface.DEFAULT, printingMultiLineParams.typeface)
        }

        paint.typeface = typeFace
        paint.textSize = printingMultiLineParams.fontSize.getTextFontSize(printingCanvas).toFloat()
        paint.isLinearText = true

        val textPaint = TextPaint(paint)
        textPaint.isLinearText = true
        textPaint.isStrikeThruText = false

        val staticLayout = StaticLayout(
            text,
            textPaint,
            printingCanvas.printSize,
            printingMultiLineParams.alignment,
            1.0f,
            0.0f,
            false
        )

        val bitMapHeight = staticLayout.height
        val bitMapWidth = staticLayout.width
        val bitmap = Bitmap.createBitmap(bitMapWidth, bitMapHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.translate(0f, 0f)
        staticLayout.draw(canvas)

        return bitmap
    }

    /**
     * Returns at once and gives no signal when saving finishes or fails; the join uses the Small
     * canvas width unless another canvas is passed.
     */
    fun generatePNGFile(
        bitmaps: List<Bitmap>,
        app: POSlibApp,
        fileName: String,
        printingCanvas: PrintingCanvas = PrintingCanvas.Small
    ) {
        Thread {
            saveJoinedBitmap(bitmaps, printingCanvas, fileName, app)
        }.start()
    }


    fun joinBitmaps(
        bitMaps: List<Bitmap>,
        printingCanvas: PrintingCanvas
    ): Bitmap = joinBitmaps(bitMaps, printingCanvas.printSize)

    /**
     * A bitmap no taller than maxBitmapHeight comes back alone in a one-element list without being
     * cut.
     */
    fun splitBitmap(bitmap: Bitmap, maxBitmapHeight: Int): List<Bitmap> {
        if (bitmap.height > maxBitmapHeight) {
            val bitmaps = mutableListOf<Bitmap>()
            // The slice count is one more than height / max, and slice heights differ by at most
            // one row. For example, 1000 rows with max 499 gives slices of 334, 333 and 333 rows.
            val numberOfBitmaps = (bitmap.height / maxBitmapHeight) + 1
            val bitmapHeight = (bitmap.height / numberOfBitmaps)
            val remainder = bitmap.height % numberOfBitmaps
            for (i in 0 until numberOfBitmaps) {
                // Each earlier slice that received an extra row pushes this top down by one. In
                // the 1000-row example the tops are 0, 334 and 667, so every row lands in exactly
                // one slice.
                val top = i * bitmapHeight + minOf(i, remainder)
                val sliceHeight = bitmapHeight + (if (i < remainder) 1 else 0)
                val splitBitmap = Bitmap.createBitmap(bitmap, 0, top, bitmap.width, sliceHeight)
                bitmaps.add(splitBitmap)
            }
            return bitmaps.toList()
        } else {
            return listOf(bitmap)
        }
    }

    /**
     * Stacks the bitmaps top to bottom at x = 0 in list order. Wider inputs are clipped at width,
     * and pixels not covered stay transparent because the new bitmap is not filled first.
     */
    fun joinBitmaps(
        bitMaps: List<Bitmap>, width: Int
    ): Bitmap {

        val height = bitMaps.sumOf { it.height }

        if (height > 0) {
            val newBitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888
            )

            val newCanvas = Canvas(newBitmap)

            var top = 0f
            bitMaps.forEach {
                newCanvas.drawBitmap(it, 0f, top, null)
                top += it.height
            }
            return newBitmap
        } else {
            // An empty list or only zero-height bitmaps gives a 1-pixel-high bitmap, since
            // Bitmap.createBitmap rejects a height of zero.
            return Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888)
        }
    }

}
