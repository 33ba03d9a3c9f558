package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

public class NovitusFormLineCommand extends NovitusAbstractCommand
{
	public NovitusFormLineCommand(Printer printer, int line, int column, OrderPrintType type, String text)
	{
		super(printer, type);

		this.line = line;
		this.column = column;
		this.text = text;
		message = initMessage();
	}

	public NovitusFormLineCommand(Printer printer, int line, int column, OrderPrintType type)
	{
		super(printer, type);

		this.line = line;
		this.column = column;
		message = initMessage();
	}

	public NovitusFormLineCommand(Printer printer, int line, int column, String text, OrderPrintType type)
	{
		super(printer, type);

		this.line = line;
		this.column = column;
		this.text = text;
		message = initMessage();
	}

	public NovitusFormLineCommand(Printer printer, int line, int column, String text, OrderPrintType type, boolean extended)
	{
		super(printer, type);

		this.line = line;
		this.column = column;
		this.text = text;
		this.extended = extended;
		message = initMessage();
	}

	@Override
	public boolean hasChecksum() {
		return true;
	}

	@Override
	public String initMessage()
	{
		StringBuilder sb = new StringBuilder();

		sb.append(line);
		sb.append(";");
		// Without text, the column becomes 255 and neither text nor a carriage return is added,
		// giving for example "22;255$w".
		sb.append(text != null && text.length() > 0 ? column : 255);

		if (extended)
		{
			// Extended lines insert five separators and the value 2, giving for example
			// "22;14;;;;;2$wABC\r".
			sb.append(";;;;;");
			sb.append(2);
		}

		sb.append("$w");
		if (text != null && text.length() > 0)
		{
			sb.append(text);
			sb.append('\r');
		}
		return sb.toString();
	}
	
	public int line;
	public String text;
	public int column;
	public boolean extended = false;

	public NovitusFormLineCommand(){}
}
