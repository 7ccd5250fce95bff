/*
 * Caps an EditText's length. afterTextChanged shows a toast and removes the newly typed text
 * whenever the content exceeds maxLength; the other two callbacks do nothing. It reads the cursor
 * from the editText passed in, so it must watch that same field.
 */
package com.android.pba.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制文本输入框，输入长度
 *
 */
public class LengthLimitWatcher implements TextWatcher {

	private EditText editText;
	private int maxLength = 100;

	public LengthLimitWatcher(EditText editText, int maxLength) {
		this.editText = editText;
		this.maxLength = maxLength;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > maxLength) {
			ToastUtils.showShortToast("最多只能输入" + maxLength + "个字符");

			// 获取光标位置
			int selStartIndex = editText.getSelectionStart();
			int selEndIndex = editText.getSelectionEnd();

			// 设置新的光标所在位置
			editText.setSelection(selEndIndex);

			// 然后将光标前的字符删除
			int deleteStartIndex = selStartIndex - 1;
			try {
				// Deletes from one before the selection start to the selection end. With maxLength
				// 5, typing "f" after "abcde" leaves the cursor at 6, so delete(5, 6) removes it.
				// The delete fires afterTextChanged again, this time within the limit, and any
				// exception from out-of-range indexes is swallowed.
				s.delete(deleteStartIndex, selEndIndex);
			} catch (Exception e) {

			}

		}
	}

}
