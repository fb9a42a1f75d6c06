/*
 * A phone number field that regroups its characters with spaces as the user types or pastes, and
 * tells an optional callback whether it is empty. Each change strips all spaces, rebuilds the
 * grouped text, works out a cursor position and writes the text back with the watcher detached.
 */
package cn.gallavia.blackbeauty.login.view

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import com.garretra.kshare.utils.ULog

class PhoneEditText(ctx:Context,attr:AttributeSet):AppCompatEditText(ctx,attr){
    /**
     * Optional; when it is null, afterTextChanged reports nothing.
     */
    var callBack:EmtpyCallBack?=null
    init {
        this.addTextChangedListener(object :TextWatcher{
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                ULog.out("onTextChanged:charSequence="+charSequence+" start="+start+" before="+before+" count="+count)
                // Empty text is left alone, so clearing the field skips the regrouping and only
                // afterTextChanged reacts.
                if(charSequence==null||charSequence.isEmpty())return
                var ins_index = 0
                var new_str = ""+charSequence.toString().replace(" ","")
                var bf = StringBuilder()
                // format as "xxx xxxx xxxx"
                for (i in 0..new_str.length-1) {
                    if(ins_index==3||ins_index==8||new_str[i]!=' ') {
                        bf.append(new_str[i])
                        // A space goes in before the 4th and 8th characters: 13812345678 becomes
                        // "138 1234 5678", 13 characters long.
                        if(bf.length==4||bf.length==9){
                            if(bf.get(bf.length-1)!=' ') {
                                bf.insert(bf.length - 1, ' ')
                            }
                        }
                    }
                    ins_index++
                }
                var result_sl = 0
                try{
                    // If the cursor lands on a space, typing jumps past it (start+2) and deleting
                    // stays at start. Otherwise the cursor goes after the typed or pasted text.
                    // An out-of-range start puts the cursor at the end.
                    if(bf.toString()[start]==' '){
                        if(before==0){
                            result_sl = start+2
                        }else{
                            result_sl = start
                        }
                    }else{
                        if(count==0){
                            result_sl = start
                        }else{
                            // After the change's last character, counted past the spaces
                            // that the grouping puts after the 3rd and 7th.
                            val n = charSequence.subSequence(0, start + count).count { it != ' ' }
                            // For example, typing '4' at the end of "138 123" gives start=7,
                            // count=1 and n=7. That makes 7+1 = 8, which is the end of "138 1234".
                            result_sl = minOf(n + (if (n > 3) 1 else 0) + (if (n > 7) 1 else 0), bf.length)
                        }
                    }
                }catch (e:Exception){
                    result_sl = bf.length
                }

                // The watcher is removed around setText so that rewriting the text does not call
                // onTextChanged again and loop.
                this@PhoneEditText.removeTextChangedListener(this)
                this@PhoneEditText.setText(bf.toString())
                this@PhoneEditText.setSelection(result_sl)
                this@PhoneEditText.addTextChangedListener(this)
            }

            override fun afterTextChanged(edit: Editable?) {
                callBack?.let {
                    if(edit.toString().length==0){
                        it.onEmtpy()
                    }else{
                        it.onNotEmtpy()
                    }
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

        })
    }
}
