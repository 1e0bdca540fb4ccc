/*
 * Makes a web link in note text clickable. A tap opens a dialog titled with the link, offering
 * open, copy, add-to-bookmarks and edit actions, and each action reports its use through
 * NotePadReporter. The constructor captures the link, the context and the span text. onClick
 * passes the link to showDialog, whose listener dispatches on the tapped row's position, and
 * browerPreix picks the scheme used when copying.
 */
package com.example.android.notepad.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.style.ClickableSpan;
import android.view.View;

import com.example.android.notepad.R;
import com.example.android.notepad.util.NotePadReporter;

public class BrowerClickableSpan extends ClickableSpan {
    private String mURL;

    private Context mContext;

    private String mBodyText;

    private static final int DIALOG_BROW_ITEM_OPEN = 0;

    private static final int DIALOG_BROW_ITEM_COPY = 1;

    private static final int DIALOG_BROW_ITEM_BOOK_MARK = 2;

    private static final int DIALOG_BROW_ITEM_EDIT = 3;

        public BrowerClickableSpan(Context con, String urlString, CharSequence text) {

            mURL = urlString;
            mContext = con;
            // A null text throws NullPointerException here, at construction rather than at click
            // time.
            mBodyText = text.toString();
        }

        public void onClick(final View widget) {
            showDialog(mURL, widget);
        }

        private void showDialog(final String url, final View widget) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);

            AlertDialog urlDialog = builder.create();

            if (!urlDialog.isShowing()) {
                builder.setItems(setDialogItemString(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DIALOG_BROW_ITEM_OPEN: {
                                SpanUtils.launchUrl(url, widget.getContext());
                                NotePadReporter.reportBrowOpen(mContext);
                                break;
                            }
                            case DIALOG_BROW_ITEM_COPY: {
                                // The copied string is built with the scheme detected from the URL
                                // itself.
                                String scheme = browerPreix(url);
                                String copyUrl = SpanUtils.copyUrl(scheme, url, mBodyText);
                                SpanUtils.copyToClipboard(mContext, copyUrl);
                                NotePadReporter.reportBrowCopy(mContext);
                                break;
                            }
                            case DIALOG_BROW_ITEM_BOOK_MARK: {
                                SpanUtils.setBookMark(url, widget);
                                NotePadReporter.reportBrowAddTOBookmarks(mContext);
                                break;
                            }
                            case DIALOG_BROW_ITEM_EDIT: {
                                // The edit row does nothing unless the tapped view is a
                                // SpandTextView, which is then asked to start editing the span.
                                if (null != widget && widget instanceof SpandTextView) {
                                    SpandTextView textView = (SpandTextView) widget;
                                    textView.onEditSpanSelect();
                                    NotePadReporter.reportBrowEdit(mContext);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
            }
            AlertDialog urlDialog1 = builder.create();
            String scheme = "http://";
            String content = SpanUtils.copyUrl(scheme, url, mBodyText);
            urlDialog1.setTitle(content);
            urlDialog1.show();
            NotePadReporter.reportBrow(mContext);

        }

        private String browerPreix(String url) {
            String perfix = "rtsp://";
            String scheme = "http://";
            String secscheme = "https://";
            if (url.startsWith(scheme)) {
                perfix = scheme;
            } else if (url.startsWith(secscheme)) {
                perfix = secscheme;
            }
            return perfix;
        }

        /**
         * Falls back to a single blank row when no context is set. Otherwise the rows come from
         * the brower_dialog_item array, whose order must match the DIALOG_BROW_ITEM constants
         * because the listener switches on the row index.
         */
        private CharSequence[] setDialogItemString() {
            String[] items = {
                " "
            };
            if (null != mContext) {
                items = mContext.getResources().getStringArray(R.array.brower_dialog_item);
            }
            return items;
        }

    }
