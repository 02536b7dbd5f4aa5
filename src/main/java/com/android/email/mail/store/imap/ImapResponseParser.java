/*
 * Turns the IMAP server's byte stream into ImapResponse objects, one per readResponse call. A
 * single byte of lookahead lets each reader decide by the next char without consuming it.
 * readElements dispatches on that char to readList, readQuoted, readLiteral or readAtom, and
 * recurses for nested parentheses. Each call must start where the previous response ended, since
 * the parser keeps no state beyond that lookahead byte.
 */
package com.android.email.mail.store.imap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads IMAP responses from the server's stream: atoms, quoted strings, literals and nested
 * lists.
 */
public class ImapResponseParser {
    private final InputStream in;
    /**
     * -1 means no byte is held; end of stream is never stored, because peek throws first.
     */
    private int peeked = -1;

    public ImapResponseParser(InputStream in) {
        this.in = in;
    }

    private int peek() throws IOException {
        if (peeked == -1) {
            peeked = in.read();
            // Throwing here ends every reader loop on a closed connection, where they would
            // otherwise spin on -1.
            if (peeked == -1) {
                throw new IOException("Connection closed by server");
            }
        }
        return peeked;
    }

    private int read() throws IOException {
        int c = peek();
        peeked = -1;
        return c;
    }

    private void skipSpaces() throws IOException {
        while (peek() == ' ') {
            read();
        }
    }

    /** Reads one whole response, up to and with its final CRLF. */
    public ImapResponse readResponse() throws IOException {
        ImapResponse response = new ImapResponse();
        String first = readAtom();
        skipSpaces();
        // A continuation request is "+" and free text, read to the end of the line.
        if (first.equals("+")) {
            response.continuation = true;
            response.text = readRestOfLine();
            return response;
        }
        if (!first.equals("*")) {
            response.tag = first;
        }
        String word = readAtom();
        response.add(word);
        // The keyword is matched in any case, so "a1 OK [READ-WRITE] done" gives the elements "OK"
        // and the list (READ-WRITE), and the text "done".
        if (word.matches("(?i)OK|NO|BAD|BYE|PREAUTH")) {
            skipSpaces();
            if (peek() == '[') {
                read();
                response.add(readList(']'));
                skipSpaces();
            }
            response.text = readRestOfLine();
        } else {
            readElements(response, -1);
        }
        return response;
    }

    private String readRestOfLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        // Stops after LF and drops every CR; the bytes are decoded as UTF-8.
        while ((c = read()) != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Reads elements into list until the end char (or the end of the line for -1). */
    private void readElements(ImapList list, int end) throws IOException {
        while (true) {
            skipSpaces();
            int c = peek();
            // At top level end is -1, which peek never returns, so only an LF ends the response.
            if (c == end) {
                read();
                return;
            } else if (c == '\r' || c == '\n') {
                read();
                // Inside a list, line breaks are consumed and parsing goes on.
                if (c == '\n' && end == -1) {
                    return;
                }
            } else if (c == '(') {
                read();
                list.add(readList(')'));
            } else if (c == '"') {
                read();
                list.add(readQuoted());
            } else if (c == '{') {
                read();
                list.add(readLiteral());
            } else {
                list.add(readAtom());
            }
        }
    }

    private ImapList readList(int end) throws IOException {
        ImapList list = new ImapList();
        readElements(list, end);
        return list;
    }

    private String readQuoted() throws IOException {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        int c;
        while ((c = read()) != '"') {
            // A backslash takes the next byte as-is, so \" adds a quote without ending the string.
            s.write(c == '\\' ? read() : c);
        }
        return new String(s.toByteArray(), StandardCharsets.UTF_8);
    }

    private byte[] readLiteral() throws IOException {
        int length = 0;
        int c;
        while ((c = read()) != '}') {
            // Digits accumulate, so "{12}" gives 1 and then 12.
            length = length * 10 + (c - '0');
        }
        // Skips the CRLF between the length and the literal's data.
        while (read() != '\n') {
            // CRLF after the length
        }
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // Exactly length bytes are read raw, so a literal may hold CRLF, quotes or
            // parentheses.
            data[i] = (byte) read();
        }
        return data;
    }

    /** An atom; brackets (as in BODY[HEADER]) are read whole, spaces and all. */
    private String readAtom() throws IOException {
        StringBuilder atom = new StringBuilder();
        int depth = 0;
        while (true) {
            int c = peek();
            // Inside brackets, spaces and parentheses belong to the atom, so "BODY[HEADER.FIELDS
            // (TO)]" stays one atom.
            if (depth == 0 && (c == ' ' || c == '(' || c == ')' || c == ']' || c == '\r' || c == '\n')) {
                if (atom.length() == 0 && (c == ')' || c == ']')) {
                    // Without consuming the char, readElements would get an empty atom over and
                    // over and never advance.
                    atom.append((char) read()); // unbalanced; read as an atom so parsing goes on
                }
                return atom.toString();
            }
            atom.append((char) read());
            if (c == '[') {
                depth++;
            } else if (c == ']') {
                depth--;
            }
        }
    }
}
