/*
 * Base for a byte connection whose subclasses supply write, read, isOpen and disconnect, while
 * received bytes queue in the inner ReadBuffer. Bytes go in through append or appendByte, and
 * reading threads block in readByte, readAll or readByteWithTimeout on the buffer's monitor until
 * data arrives, close() is called, or isOpen() turns false, which makes them throw
 * CommandException. A close only ends reads that are already waiting, because each blocking read
 * clears the flag on entry.
 */
package com.tellalix.cardeasemobile;

import java.util.ArrayList;

abstract class AbstractConnection
{
    public abstract void write(byte[] bytes) throws CommandException;
    public abstract boolean isOpen();
    public abstract ArrayList read() throws CommandException;
    public abstract void disconnect();

    public AbstractConnection(CommsListener listener)
    {
        this.buffer = new ReadBuffer();
        this.listener = listener;
    }

    public void close()
    {
        this.buffer.markClosed();
    }

    public class ReadBuffer
    {
        /**
         * Count of queued bytes, kept equal to data.size() by every method that changes data.
         */
        public int available;
        public ArrayList data;
        public boolean closed;

        public ReadBuffer()
        {
            data = new ArrayList();
        }

        public synchronized void append(byte[] d, int len)
        {
            available += len;

            for (int i = 0; i < len; i++)
            {
                // Masking stores each byte as 0 to 255, so byte 0xFF is queued as 255 and not as
                // -1, which the readers reserve for no data.
                int item = d[i] & 0xff;
                data.add(item);
            }

            this.notifyAll();
        }

        public synchronized int readByte() throws CommandException
        {
            closed = false;

            // The loop rechecks the condition after every wakeup, so wake() or a spurious return
            // does not end the read while the link is open and nothing is queued.
            while (isOpen() && !closed && this.available == 0)
            {
                try
                {
                    this.wait();
                }
                catch (InterruptedException e) {}
            }

            if (!isOpen())
                throw new CommandException();

            int result = -1;

            if (this.available > 0)
            {
                result = (Integer)data.remove(0);
                available--;
            }

            return result;
        }

        public synchronized int readByteWithTimeout(int timeout) throws CommandException
        {
            // Waits once, not in a loop: any notify from append, wake or markClosed ends the wait
            // early, and a timeout of 0 waits until notified.
            if (isOpen() && available == 0)
            {
                try
                {
                    this.wait(timeout);
                }
                catch (InterruptedException e) {}
            }

            if (!isOpen())
                throw new CommandException();

            int result = -1;

            if (available > 0)
            {
                result = (Integer)data.remove(0);
                available--;
            }

            return result;
        }

        public synchronized ArrayList readAll() throws CommandException
        {
            closed = false;

            while (isOpen() && !closed && this.available == 0)
            {
                try
                {
                    this.wait();
                }
                catch (InterruptedException e) {}
            }

            if (!isOpen())
                throw new CommandException();

            ArrayList result = null;

            if (available > 0)
            {
                // Clone then clear hands the caller every queued byte in one list detached from
                // the buffer; with nothing queued the result is null.
                result = (ArrayList) data.clone();
                data.clear();
                available = 0;
            }

            return result;
        }

        public synchronized void appendByte(int value)
        {
            available++;
            data.add(value);
            notifyAll();
        }

        public synchronized void wake()
        {
            notifyAll();
        }

        /** Drops whatever has been received and not read yet. */
        public synchronized void clear()
        {
            data.clear();
            available = 0;
        }

        public synchronized void markClosed()
        {
            closed = true;
            notifyAll();
        }
    }

    public final CommsListener listener;
    public final ReadBuffer buffer;
}
