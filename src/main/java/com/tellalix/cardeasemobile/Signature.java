package com.tellalix.cardeasemobile;


import android.graphics.Bitmap;
import android.graphics.Color;

import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.SignatureErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Holds a monochrome signature as one byte per pixel, row-major, where 0 is white and 1 is black.
 * Each instance holds its own pixel data and size.
 */
public final class Signature implements Serializable
{
	private static final long	serialVersionUID	= -1926327885941089579L;
	public byte[] data;
	public int width;
	public int height;
	public SignatureFormatEnum format;
	
	public Signature(byte[] signatureData, int width, int height, SignatureFormatEnum format) throws SignatureException
	{
		// Fields are assigned before validation, which reads and trims them in place.
		this.data = signatureData;
		this.width = width;
		this.height = height;
		this.format = format;
			
		// Null or empty data, non-positive dimensions and a null format are all rejected with the
		// same error code.
		if (signatureData == null || signatureData.length == 0 || width <= 0 || height <= 0 || format == null)
			throw new SignatureException(SignatureErrorCode.ProvidedSignatureInvalidFormat);
		
		switch (format)
		{
			case MONO:
				// Check that the signature is the correct number of bytes to match the dimensions
				if (this.width * this.height != this.data.length) 
					throw new SignatureException(SignatureErrorCode.ProvidedSignatureInvalidFormat);
				
				// Check it isn't just a small scribble
				if (                                 
						(
							(this.width < 150) && (this.height < 150)
						)
						||
						(
							(this.width < 25)
						)
						||
						(
							(this.height < 25)
						)
					) 
				{
					throw new SignatureException(SignatureErrorCode.ProvidedSignatureTooSmall);
				}
					
				// Check it isn't just a blank signature
				int dataSum = 0;
				// Sums signed bytes; with 0/1 pixels any black pixel makes the sum positive, so
				// zero means entirely white.
				for (byte b : data) dataSum += b;
				if (dataSum == 0)
					throw new SignatureException(SignatureErrorCode.ProvidedSignatureOnlyContainsWhiteSpace);
					
				// Trim surrounding white space; further checks only apply when at least one dimension was trimmed
				if (trimWhitespace())
				{
					// Same size rules as for the raw input, now applied to the trimmed area: at
					// least 25 on each side and at least one side of 150 or more.
					if (
						(
							(this.width < 150) && (this.height < 150)
						)
						||
						(
							(this.width < 25)
						)
						||
						(
							(this.height < 25)
						)
					)
						throw new SignatureException(SignatureErrorCode.CroppedSignatureTooSmall);

					boolean resized = false;
					// Only scales down; the longer side becomes 150 while keeping the aspect
					// ratio.
					if ((this.width > 150) || (this.height > 150)) resized = resizeSignature();

					// If the signature was resized and the dimensions are too small, then we can't let the user continue.
					if (
						resized && ((this.width < 25) || (this.height < 25))
						)
						throw new SignatureException(SignatureErrorCode.ResizedSignatureTooSmall);
				}
							
				break;
			default:
				throw new SignatureException(SignatureErrorCode.ProvidedSignatureUnsupportedFormat);
		}
	}
	
	/**
	 * Encodes the signature as Base64 text of a PNG; for any format other than MONO, or with no
	 * bitmap, the result is whatever the Base64 stream writes for no input.
	 */
	public String ToPngBase64()
	{
        Bitmap signatureBitmap = null;
		
		switch (format)
		{
			case MONO:
				signatureBitmap = toBitmap();
				break;
			default:
				signatureBitmap = null;
				break;
		}
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Base64.OutputStream out = new Base64.OutputStream(baos);
        // The quality argument is ignored for PNG, which is lossless.
        if (signatureBitmap != null) signatureBitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
        try
        {
            // The Base64 stream is closed after the byte buffer; closing a ByteArrayOutputStream
            // has no effect, so bytes flushed on the later close still land in the buffer.
            baos.close();
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Uses the platform default charset; Base64 output is ASCII, so the decoding is
        // unambiguous.
        return baos.toString();
	}

	/**
	 * @return true if the width or the height was reduced
	 */
	public final boolean trimWhitespace()
	{
	    int originalWidth = this.width;
	    int originalHeight = this.height;
	    
	    // Trims top, bottom, left, then right. Each pass changes the dimensions, so the
	    // bottom and right start indices are read after the earlier passes. Relies on at least one
	    // black pixel, which the blank check guarantees.
	    byte[][] signatureMatrix = toMatrix();

	    signatureMatrix = trimRows(signatureMatrix, 0, 1);
	    signatureMatrix = trimRows(signatureMatrix, this.height - 1, 0);
	    signatureMatrix = trimColumns(signatureMatrix, 0, 1);
	    signatureMatrix = trimColumns(signatureMatrix, this.width - 1, 0);

	    setDataFromMatrix(signatureMatrix);
	    
	    // Either dimension changing counts as trimmed, so the post-trim size checks still run
	    // when only one axis was trimmed.
	    return (originalWidth != this.width) || (originalHeight != this.height);
	}
	
	/**
	 * Removes blank rows starting at row x. addend 1 drops the first row (top pass); addend 0
	 * drops the last row (bottom pass), stepping x upward. Decrements the height for each
	 * row removed.
	 */
	public final byte[][] trimRows(byte[][] matrix, int x, int addend)
	{
		boolean stop = false;

		while (!stop)
		{
			boolean hitBlack = false;

			for (int i = 0; i < this.width; i++)
			{
				if (matrix[x][i] == 1)
				{
					stop = true;
					hitBlack = true;
				}

				if (hitBlack) break;
			}

			if (!stop)
			{
				this.height = this.height - 1;

				byte[][] tempBackedSignatureMatrix = new byte[this.height][this.width];

				for (int i = 0; i < this.height; i++)
				{
					// Copies row references rather than row contents; the new matrix shares rows
					// with the old one.
					tempBackedSignatureMatrix[i] = matrix[i + addend];
				}

				matrix = tempBackedSignatureMatrix;

				if (x != 0) x = x - 1;
			}
		}
		
		return matrix;
	}
	
	/**
	 * Column counterpart of trimRows; each removal copies every row into a new, narrower array.
	 */
	public final byte[][] trimColumns(byte[][] matrix, int y, int addend)
	{
		boolean stop = false;

		while (!stop)
		{
			boolean hitBlack = false;

			for (int i = 0; i < this.height; i++)
			{
				if (matrix[i][y] == 1)
				{
					stop = true;
					hitBlack = true;
				}

				if (hitBlack) break;
			}

			if (!stop)
			{
                int newWidth = this.width - 1;
				this.width = newWidth;

                byte[][] tempBackedSignatureMatrix = new byte[this.height][newWidth];

				for (int i = 0; i < this.height; i++)
					for (int j = 0; j < newWidth; j++)
						tempBackedSignatureMatrix[i][j] = matrix[i][j + addend];

				matrix = tempBackedSignatureMatrix;

				if (y != 0) y = y - 1;
			}
		}
		
		return matrix;
	}
	
	public final boolean resizeSignature()
	{
	    int originalWidth = this.width;
	    int originalHeight = this.height;
	    
	    // Rebuilds a bitmap from the current data and scales it, then converts it back to 0/1
	    // pixels.
	    Bitmap tempBitmap = scaleBitmap(toBitmap());

	    data = bitmapToData(tempBitmap);
	    
	    this.width = tempBitmap.getWidth();
	    this.height = tempBitmap.getHeight();
	    
	    // Returns false if either side kept its size, for example a square image that is already
	    // 150 on one side.
	    if ((originalWidth == this.width) || (originalHeight == this.height))
	    	return false;
	    else
	    	return true;
	}
	
	public final byte[] bitmapToData(Bitmap tempBitmap)
	{
		int width = tempBitmap.getWidth();
		int height = tempBitmap.getHeight();

		byte[] result = new byte[width * height];

		int counter = 0;
		for (int j = 0; j < height; j++)
		{
			for (int i = 0; i < width; i++)
			{
				int pixel = tempBitmap.getPixel(i, j);
				int redValue = Color.red(pixel);
				int blueValue = Color.blue(pixel);
				int greenValue = Color.green(pixel);
				// A pixel counts as white only when all three channels are at full intensity;
				// any darker pixel makes it black. This thresholds the grey pixels introduced by
				// filtered scaling.
				if (redValue == 255 && greenValue == 255 && blueValue == 255)
					result[counter] = (byte) 0;
				else
					result[counter] = (byte) 1;
				counter++;
			}
		}
		 
		return result;
	}
	
	public final byte[][] toMatrix()
	{
	    byte[][] signatureMatrix = new byte[this.height][this.width]; 

	    for (int i = 0; i < this.height; i++)
	    	for (int j = 0; j < this.width; j++)
	    	{
				signatureMatrix[i][j] = data[(this.width*i)+j];
			}
	    
	    return signatureMatrix;
	}
	
	public final void setDataFromMatrix(byte[][] matrix)
	{
		// The new buffer is sized from the dimensions, so they must already match the
		// trimmed matrix.
		data = new byte[this.height * this.width];

		int rows = matrix.length;
		// Reads row 0, so the matrix must have at least one row.
		int cols = matrix[0].length;

		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				data[(i * cols) + j] = matrix[i][j];
	}
	
	public final Bitmap toBitmap()
	{
		int counter = 0;
		
		// ARGB_8888 bitmap built from the width and height; data must hold width*height
		// bytes.
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				if (data[counter] == (byte)0)
					result.setPixel(x, y, Color.WHITE);
				else
					result.setPixel(x, y, Color.BLACK);
				counter++;
			}
		}

		return result;
	}
	
	public final Bitmap scaleBitmap(Bitmap tempBitmap)
	{
		int newWidth = 0;
		int newHeight = 0;
		int originalWidth = tempBitmap.getWidth();
		int originalHeight = tempBitmap.getHeight(); 
		
		if (originalWidth > originalHeight)
		{
			newWidth = 150;
			// Integer division truncates; for example 400x100 scales to 150x37.
			newHeight = newWidth * originalHeight / originalWidth;
		}
		else if (originalWidth < originalHeight)
		{
			newHeight= 150;
			newWidth = newHeight * originalWidth / originalHeight;
		}
		else
		{
			newWidth = 150;
			newHeight = 150;
		}

		// Filtering is on, so edges come out grey and are thresholded again in bitmapToData.
		return Bitmap.createScaledBitmap(tempBitmap, newWidth, newHeight, true);
	}

	/*************************************** Public Object Properties ***************************************/
	
	public byte[] getData()
	{
		return data;
	}

	public SignatureFormatEnum getFormat()
	{
		return format;
	}

	public int getHeight()
	{
		return height;
	}

	public int getWidth()
	{
		return width;
	}
}
