/*
 * Turns mime4j's parse events into the Part tree under one Message. A stack holds the entity being
 * read: the root goes on it at the first startMessage, and each nested message or body part is
 * added to the parts of the entity on top before being pushed itself. Fields, multipart type and
 * boundary, and leaf content all go to the entity on top, and each end event pops it. startMessage
 * must come first, or push finds no parent.
 */
package com.android.emailcommon.mail;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.BodyDescriptor;
import org.apache.james.mime4j.ContentHandler;
import org.apache.james.mime4j.decoder.Base64InputStream;
import org.apache.james.mime4j.decoder.QuotedPrintableInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

/**
 * Builds a Part tree from mime4j's parse events: each entity's fields, and each leaf's content
 * with its transfer encoding undone.
 */
class PartBuilder implements ContentHandler {
    /**
     * Pushed only on the first startMessage, when the stack is empty; a message nested inside it
     * (message/rfc822) gets a fresh Part under its parent.
     */
    private final Message root;
    private final ArrayDeque<Part> stack = new ArrayDeque<Part>();

    PartBuilder(Message root) {
        this.root = root;
    }

    private void push() {
        Part part = new Part();
        // Links the new part to its parent before pushing it, so the tree is complete once parsing
        // ends.
        stack.peek().parts.add(part);
        stack.push(part);
    }

    @Override
    public void startMessage() {
        if (stack.isEmpty()) {
            stack.push(root);
        } else {
            push();
        }
    }

    @Override
    public void endMessage() {
        stack.pop();
    }

    @Override
    public void startBodyPart() {
        push();
    }

    @Override
    public void endBodyPart() {
        stack.pop();
    }

    @Override
    public void startHeader() {
    }

    @Override
    public void field(String raw) {
        int colon = raw.indexOf(':');
        // A line with no name before its colon is dropped.
        if (colon > 0) {
            // Unfolds and trims the value, e.g. "Subject: Hi\r\n there" gives the field
            // {"Subject", "Hi there"}.
            String value = raw.substring(colon + 1).replaceAll("\r?\n", "").trim();
            stack.peek().headers.add(new String[] {raw.substring(0, colon).trim(), value});
        }
    }

    @Override
    public void endHeader() {
    }

    @Override
    public void preamble(InputStream is) {
    }

    @Override
    public void epilogue(InputStream is) {
    }

    @Override
    public void startMultipart(BodyDescriptor bd) {
        Part part = stack.peek();
        part.mimeType = bd.getMimeType();
        part.boundary = bd.getBoundary();
    }

    @Override
    public void endMultipart() {
    }

    @Override
    public void body(BodyDescriptor bd, InputStream is) throws IOException {
        Part part = stack.peek();
        part.mimeType = bd.getMimeType();
        // Keeps a charset only when the part declares one, so Part.getText falls back to UTF-8
        // instead of the descriptor's default.
        part.charset = bd.getParameters().containsKey("charset") ? bd.getCharset() : null;
        if (bd.isBase64Encoded()) {
            is = new Base64InputStream(is);
        } else if (bd.isQuotedPrintableEncoded()) {
            is = new QuotedPrintableInputStream(is);
        }
        // Stores decoded bytes; parts that are neither base64 nor quoted-printable are copied as
        // they are.
        part.content = IOUtils.toByteArray(is);
    }

    @Override
    public void raw(InputStream is) {
    }
}
