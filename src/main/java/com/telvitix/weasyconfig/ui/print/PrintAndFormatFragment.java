package com.telvitix.weasyconfig.ui.print;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.base.BaseFragment;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.data.bean.DigitsSetting;
import com.telvitix.weasyconfig.modbus.CommandReceive;
import com.telvitix.weasyconfig.ui.common.CommonSubAdapter;
import com.telvitix.weasyconfig.utils.GsonUtil;
import com.telvitix.weasyconfig.utils.LogUtil;
import com.telvitix.weasyconfig.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PrintAndFormatFragment extends BaseFragment {
    /**
     * Copies the configured print-and-format menu entries into a new list that is handed to the
     * adapter; the anonymous subclass body is empty.
     */
    private final List<AppSubMenu> menuList = new ArrayList<AppSubMenu>(AppMenuConfig.print_and_format) { {
    } };
    private CommonSubAdapter mAdapter;
    private HeadEndLinesAdapter headAdapter, endAdapter;
    private AppCompatTextView headText, endText, preView;

    /**
     * The device numbers header lines from 1 and end lines from MaxLineNumber + 1, so an end
     * line's adapter index is its device number minus this value.
     */
    private static final int MaxLineNumber = 4;
    /**
     * Both start true so taps work before any counts arrive; each is set false only while its own
     * sweep is pending or running.
     */
    private boolean ifHeadLoaded = true;
    private boolean ifEndLoaded = true;
    /**
     * True from a line tap until the rewritten text is read back or the dialog is cancelled; while
     * set, a line-number echo opens the edit dialog instead of continuing a sweep.
     */
    private boolean ifEditingContent = false;
    private int headCount = 0;
    private int endCount = 0;
    /**
     * Device line number currently selected; the sweep, the edit flow and updateLineContent all
     * read and move it, and it returns to 1 when a sweep or an edit finishes.
     */
    private int currentLineNumber = 1;
    /**
     * Text of the tapped line, used to prefill the edit dialog.
     */
    private String curContent;
    /**
     * Written to select which line the device works on; its echo carries the selected number,
     * which the observer and readLineContent compare with currentLineNumber.
     */
    private AppSubMenu lineNumberCommand = new AppSubMenu("466x", AppMenuConfig.Print_Line_Number_Edit, "8205,1,6", Constants.DataType_Text, AppMenuConfig.Print_And_Format, Constants.Third_Level_Menu, new DigitsSetting(0, 8));
    /**
     * Reads the text of the selected line; its value is also reused as the edit dialog's initial
     * text.
     */
    private AppSubMenu lineContentCommand = new AppSubMenu("467x", AppMenuConfig.Print_Line_Content, "8206,16", Constants.DataType_Text, AppMenuConfig.Print_And_Format, Constants.Third_Level_Menu);

    /**
     * Polled together while a sweep runs (startTimer) and removed together when it ends
     * (stopTimer).
     */
    private List<AppSubMenu> continuousReadList = Arrays.asList(
            lineNumberCommand,
            lineContentCommand
    );

    public static PrintAndFormatFragment newInstance() {
        return new PrintAndFormatFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_print_and_format, container, false);
        setParentSeqNo(4);

        initView(root);
        initObserver();

        return root;
    }

    private void initView(View root) {
        RecyclerView rv = root.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new CommonSubAdapter(getContext());
        mAdapter.setMenus(menuList);
        mAdapter.setOnItemClickListener(new CommonSubAdapter.OnSubMenuClickListener() {
            @Override
            public void onSubMenuClick(AppSubMenu msm) {
                // Opening a setting dialog is refused with a loading toast while either line sweep
                // is still in progress.
                if(!ifHeadLoaded || !ifEndLoaded) {
                    final String msg = getString(R.string.loading_text);
                    ToastUtil.showShortToast(getContext(), msg);
                    return;
                }
                // Data types not listed here do nothing on tap.
                switch (msm.getDataType()) {
                    case Constants.DataType_Language:
                        showDialog_Language(msm);
                        break;
                    case Constants.DataType_Text_Keyboard:
                        showDialog_Text_Keyboard(msm);
                        break;
                    case Constants.DataType_Dialog_Radio:
                        showDialog_Dialog_Radio(msm);
                        break;
                    case Constants.DataType_Dialog_BottomSheet:
                        showDialog_BottomSheet(msm);
                        break;
                }
            }
        });
        rv.setAdapter(mAdapter);

        headText = root.findViewById(R.id.edit_head_title);
        endText = root.findViewById(R.id.edit_end_title);

        // Header and end lines get separate lists; the boolean passed to HeadEndLinesAdapter is
        // true for the header adapter and false for the end adapter.
        RecyclerView rv_h = root.findViewById(R.id.rv_head);
        rv_h.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_h.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_h.setItemAnimator(new DefaultItemAnimator());
        headAdapter = new HeadEndLinesAdapter(getContext(), true);
        rv_h.setAdapter(headAdapter);

        RecyclerView rv_e = root.findViewById(R.id.rv_end);
        rv_e.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_e.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_e.setItemAnimator(new DefaultItemAnimator());
        endAdapter = new HeadEndLinesAdapter(getContext(),false);
        rv_e.setAdapter(endAdapter);

        preView = root.findViewById(R.id.preview);
    }

    private void initObserver() {
        headText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTooltips(AppMenuConfig.Print_HeaderLines, headText);
            }
        });

        endText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTooltips(AppMenuConfig.Print_EndLines, endText);
            }
        });

        preView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview opens through a submenu built here with an empty id and command
                // parameter, and only after both sweeps have filled the lines.
                if(ifHeadLoaded && ifEndLoaded) {
                    AppSubMenu msm = new AppSubMenu("", AppMenuConfig.Print_PreView, "", Constants.DataType_Text, AppMenuConfig.Print_And_Format, Constants.Third_Level_Menu);
                    mActivity.showNavMenuFragment(msm);
                }else {
                    final String msg = getString(R.string.loading_text);
                    ToastUtil.showShortToast(getContext(), msg);
                }
            }
        });

        headAdapter.setOnClickListener(new HeadEndLinesAdapter.OnClickListener() {
            @Override
            public void onClick(int position, String content) {
                // Edits are refused until the header and end-line sweeps finish, since editing
                // moves the shared line-number pointer. Old results are cleared first so an
                // earlier reply cannot open the dialog.
                if (ifHeadLoaded && ifEndLoaded) {
                    showLoading("", false);
                    mViewModel.removeBTResultData(AppMenuConfig.Print_Line_Content);
                    mViewModel.removeBTResultData(AppMenuConfig.Print_Line_Number_Edit);
                    curContent = content;
                    // The position arrives as a device line number and becomes the echo the
                    // observer waits for.
                    currentLineNumber = position;
                    lineNumberCommand.setValue(String.valueOf(position));
                    ifEditingContent = true;
                    // The number is written and then read once; the observer opens the dialog only
                    // when the echoed number equals currentLineNumber.
                    mActivity.pushWriteCommand(lineNumberCommand);
                    mActivity.readSubMenuData(lineNumberCommand, false);
                } else {
                    final String msg = getString(R.string.loading_text);
                    ToastUtil.showShortToast(getContext(), msg);
                }
            }
        });

        endAdapter.setOnClickListener(new HeadEndLinesAdapter.OnClickListener() {
            @Override
            public void onClick(int position, String content) {
                // Same flow as a header tap; end-line positions are device numbers above
                // MaxLineNumber, for example 6 for the second end line.
                if (ifHeadLoaded && ifEndLoaded) {
                    showLoading("", false);
                    mViewModel.removeBTResultData(AppMenuConfig.Print_Line_Content);
                    mViewModel.removeBTResultData(AppMenuConfig.Print_Line_Number_Edit);
                    curContent = content;
                    currentLineNumber = position;
                    lineNumberCommand.setValue(String.valueOf(position));
                    ifEditingContent = true;
                    mActivity.pushWriteCommand(lineNumberCommand);
                    mActivity.readSubMenuData(lineNumberCommand, false);
                } else {
                    final String msg = getString(R.string.loading_text);
                    ToastUtil.showShortToast(getContext(), msg);
                }
            }
        });

        btDataObserver = new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> stringStringHashMap) {
                LogUtil.d("stringStringHashMap =" + GsonUtil.ser(stringStringHashMap));
                //提取并管理行数
                String data = stringStringHashMap.get(AppMenuConfig.Print_And_Format);
                if(data != null) {
                    mAdapter.setBtData(AppMenuConfig.Print_And_Format, data);

                    // Header and end counts are taken from the one-character fields at 3 and 5 of
                    // the reply. Only a changed value restarts a sweep, so identical repeated
                    // replies do not reread lines. A non-numeric field makes Integer.parseInt
                    // throw.
                    final String s_head = CommandReceive.getStringValueFromData(data, 3,1);
                    final String s_end = CommandReceive.getStringValueFromData(data, 5,1);

                    if(Integer.parseInt(s_head) != headCount) {
                        updateHeadLines(Integer.parseInt(s_head));
                    }

                    if(Integer.parseInt(s_end) != endCount) {
                        updateEndLines(Integer.parseInt(s_end));
                    }
                }

                //读取行号1-8
                String lineNumberData = stringStringHashMap.get(AppMenuConfig.Print_Line_Number_Edit);
                if(lineNumberData != null) {
                    // During an edit, the echo only confirms that the tapped line is selected. A
                    // different number, such as a late echo from a sweep, is ignored and the
                    // loading view stays up.
                    if(ifEditingContent) {
                        final String s_num = CommandReceive.getStringValueFromData(lineNumberData, 3, 1);
                        if(currentLineNumber == Integer.parseInt(s_num)) {
                            mViewModel.removeBTResultData(AppMenuConfig.Print_Line_Number_Edit);
                            lineContentCommand.setValue(curContent);
                            hideLoading();
                            showDialog_Print_Content(lineContentCommand, currentLineNumber);
                        }
                    }else {
                        // Outside an edit, echoes are passed on to readLineContent only while end
                        // lines are still pending.
                        if(!ifEndLoaded) {
                            readLineContent(lineNumberData);
                        }
                    }
                }
                //读取行内容
                String lineContentData = stringStringHashMap.get(AppMenuConfig.Print_Line_Content);
                if(lineContentData != null) {
                    mViewModel.addBTReceivedData(AppMenuConfig.Print_Line_Content + "_" + lineNumberCommand.getValue(), lineContentData);
                    updateLineContent(lineContentData);
                }

                //通过编号4，刷新行内容
                final String result_3 = stringStringHashMap.get("print_line_content_edit_3");
                // Once the dialog's writes report "true" under print_line_content_edit_3, the line
                // is read once so that updateLineContent's edit branch shows the new text.
                if("true".equals(result_3)) {
                    mViewModel.removeBTResultData("print_line_content_edit_3");
                    mActivity.readSubMenuData(lineContentCommand, false);
                }
            }
        };
    }

    private void updateHeadLines(int lineCount) {
        headCount = lineCount;
        headAdapter.updateLineCount(lineCount);

        if(headCount != 0) {
            startTimer();
            ifHeadLoaded = false;
            writeLineNumber(1);
        }else {
            ifHeadLoaded = true;
        }
    }

    private void updateEndLines(int lineCount) {
        endCount = lineCount;
        endAdapter.updateLineCount(lineCount);

        if(endCount != 0) {
            ifEndLoaded = false;
            if(ifHeadLoaded) { //do it when header is loaded
                // 5 is MaxLineNumber + 1, the first end line.
                writeLineNumber(5);
                startTimer();
            }
        }else {
            ifEndLoaded = true;
            stopTimer();
            currentLineNumber = 1;
        }
    }

    /**
     * Moves the shared pointer and pushes the selection write; the echo and the content reply come
     * back later through the observer.
     */
    private void writeLineNumber(int position) {
        currentLineNumber = position;
        lineNumberCommand.setValue(String.valueOf(position));
        mActivity.pushWriteCommand(lineNumberCommand);
    }

    /**
     * Consumes the echo and requests content only when the echoed number matches the expected
     * line, so a stale echo does not trigger a read for the wrong line.
     */
    private void readLineContent(String data) {
        final String s_num = CommandReceive.getStringValueFromData(data, 3, 1);
        mViewModel.removeBTResultData(AppMenuConfig.Print_Line_Number_Edit);
        if(Integer.parseInt(s_num) == currentLineNumber) {
            mActivity.pushToReadSubMenu(lineContentCommand);
        }
    }

    /**
     * Handles decoded text by state, checked in order: header sweep, end sweep, then edit refresh.
     * A reply that fits none of these is left in the view model.
     */
    private void updateLineContent(String data) {
        String s = CommandReceive.readASCCodeData(data);
        if(!ifHeadLoaded) {
            mViewModel.removeBTResultData(AppMenuConfig.Print_Line_Content);
            headAdapter.updateLineContent(currentLineNumber, s);

            if(currentLineNumber != headCount) {
                writeLineNumber(currentLineNumber + 1);
            }else {
                ifHeadLoaded = true;
                if(!ifEndLoaded) {
                    writeLineNumber(5);
                }else {
                    stopTimer();
                    currentLineNumber = 1;
                }
            }
        }else {
            if(!ifEndLoaded) {
                mViewModel.removeBTResultData(AppMenuConfig.Print_Line_Content);
                // End line n on the device is adapter index n - MaxLineNumber, for example 6 → 2.
                endAdapter.updateLineContent(currentLineNumber - MaxLineNumber, s);

                // With endCount 3, the last end line is 4 + 3 = 7.
                if(currentLineNumber != MaxLineNumber + endCount) {
                    writeLineNumber(currentLineNumber + 1);
                }else {
                    stopTimer();
                    currentLineNumber = 1;
                    ifEndLoaded = true;
                }
            }else {
                if(ifEditingContent) {
                    mViewModel.removeBTResultData(AppMenuConfig.Print_Line_Content);
                    // Edited line numbers up to headCount are header lines; any higher number is
                    // an end line.
                    if(currentLineNumber <= headCount) {
                        headAdapter.updateLineContent(currentLineNumber, s);
                    }else {
                        endAdapter.updateLineContent(currentLineNumber - MaxLineNumber, s);
                    }
                    currentLineNumber = 1;
                    ifEditingContent = false;
                }
            }
        }
    }

    /**
     * Polls both line commands repeatedly through the activity until stopTimer removes them.
     */
    private void startTimer() {
        mActivity.startTimer(continuousReadList, false);
    }

    private void stopTimer() {
        mActivity.removeReadMenus(continuousReadList);
    }

    @Override
    public void onResume() {
        // 清除可能已存在的旧值
        mViewModel.removeBTResultData(AppMenuConfig.Print_Line_Content);

        // If an adapter's item count differs from the stored count, that sweep is restarted with
        // the stored count.
        if(headCount != headAdapter.getItemCount()) {
            updateHeadLines(headCount);
        }
        if(endCount != endAdapter.getItemCount()) {
            updateEndLines(endCount);
        }

        super.onResume();
    }

    private void showDialog_Print_Content(AppSubMenu msm, int rows) {
        // No dialog is shown when ifRemoteEditAllowed refuses this command's seqNo.
        if(!ifRemoteEditAllowed(msm.getSeqNo())) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity) ;
        builder.setCancelable(true);
        // Back or a tap outside ends edit mode as Cancel does.
        builder.setOnCancelListener(d -> ifEditingContent = false);
        View view = View.inflate(mActivity, R.layout.dialog_text_print_content, null);
        builder.setView(view);

        AppCompatTextView title = view.findViewById(R.id.title);
        String s;
        if(rows < 5) {
            s = String.format(getString(R.string.print_line_head_x), rows);
        }else {
            s = String.format(getString(R.string.print_line_end_x), rows - MaxLineNumber);
        }
        title.setText(s);
        TextInputEditText editText = view.findViewById(R.id.content_input);
        String init_s = msm.getValue();
        editText.setText(init_s);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // 限制16个字符，只能输入大小写字母、数字和空格以及-
                String input = s.toString();
                // The error shows while any character is not a letter, digit, whitespace or '-',
                // or while the length differs from Print_Content_Length; typing is never blocked.
                if (input.matches(".*[^a-zA-Z0-9\\-\\s].*") || s.length() != Constants.Print_Content_Length) {
                    editText.setError(getString(R.string.print_content_help));
                } else {
                    editText.setError(null, null);
                }
            }
        });

        AppCompatButton okBtn = view.findViewById(R.id.okBtn);
        AppCompatButton cancelBtn = view.findViewById(R.id.cancelBtn);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Clearing these flags lets the text field inside the dialog take focus and bring up the
        // soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = editText.getEditableText().toString();

                // Repeats the watcher's check, because the watcher only marks the field and does
                // not stop submission.
                if (s.length() != Constants.Print_Content_Length || s.matches(".*[^a-zA-Z0-9\\-\\s].*")) {
                    editText.setError(getString(R.string.print_content_help));
                    return;
                }

                // The text is written as four 4-character chunks. Chunk i uses command parameter
                // 8206 + 4*i followed by ",4" (8206, 8210, 8214, 8218), and its index i is
                // formatted into the id.
                for(int i = 0; i < 4; ++i) {
                    // Each chunk is written from a deep clone, so the four pushed commands do not
                    // share the dialog's command object.
                    AppSubMenu new_msm = msm.deepClone();
                    String n = s.substring(i*4, (i+1)*4);
                    new_msm.setId(String.format(AppMenuConfig.Print_Line_Content_Edit, i));
                    new_msm.setCommandParameter(String.valueOf(8206 + i*4).concat(",4"));
                    new_msm.setValue(n);
                    mActivity.pushWriteCommand(new_msm);
                }

                // ifEditingContent stays true after OK, so the follow-up content read is handled
                // as the edit refresh.
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ifEditingContent = false;
            }
        });
    }
}
