/*
 * Converts between raw data of type E and Messages, using the protocol mapping handed to initial.
 */
package com.lorvazo.android.connection;

import com.lorvazo.android.exception.IllegallyMessageException;

import java.util.List;

public interface ProtocolParser <E>
{
    public List<Message> parse (E data) throws IllegallyMessageException;

    public E encode(Message messageData);

    public void clear();

    public void initial (IProtocolXMLMapping pmapping);

}
