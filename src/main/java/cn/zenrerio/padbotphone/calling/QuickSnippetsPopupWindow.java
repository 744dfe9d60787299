/*
 * Shows a list of phrasebook entries with an extra "add" row at the end, plus back, edit and
 * finish buttons. Every user action is forwarded to a PhrasebookVoClickListener that the caller
 * sets. The edit and finish buttons flip isEdit and refresh the adapter. The adapter's getView
 * then shows or hides each row's delete and edit controls and keeps the edit and finish buttons in
 * step with isEdit. Each row control gets a small listener object that captures the entry's id or
 * content. It calls the matching callback only when a listener is set and, except for add, the
 * captured value is not empty. resetLayout replaces the list in both the window and the adapter.
 */
package cn.zenrerio.padbotphone.calling;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrerio.padbotlib.domain.PhrasebookVo;
import cn.zenrerio.padbotlib.util.StringUtils;

import com.zenrerio.module.padbot.R;

import java.util.List;

public class QuickSnippetsPopupWindow extends PopupWindow {
    private Context context;
    private List<PhrasebookVo> phrasebookVoList;
    private QuickSnippetAdapter quickSnippetAdapter;
    private ListView quickSnippetListView;
    private PhrasebookVoClickListener phrasebookVoClickListener;
    /**
     * The adapter reads this flag on every getView call, so a change shows only after the next
     * notifyDataSetChanged.
     */
    private boolean isEdit=false;
    private Button backButton,editButton,finishButton;
    private Handler mHandler;
    
    /**
     * The list must not be null, because the adapter's getCount calls size() on it. No listener is
     * set here, so every click is ignored until setPhrasebookVoClickListener is called.
     */
    public QuickSnippetsPopupWindow(final Context context, final List<PhrasebookVo> phrasebookVoList) {
        final View view = LayoutInflater.from(context).inflate(R.layout.popup_calling_quick_snippets, null);
        setContentView(view);
        this.context=context;
        this.phrasebookVoList=phrasebookVoList;
        
        backButton=(Button)view.findViewById(R.id.chat_quick_snippet_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(phrasebookVoClickListener!=null){
                        phrasebookVoClickListener.back();
                    }
            }
          });
        
        editButton=(Button)view.findViewById(R.id.chat_quick_snippet_edit_button);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the refresh so that the rebuilt rows come up with their
                // delete and edit controls visible.
                isEdit=true;
                editButton.setVisibility(View.GONE);
                // finishButton is assigned further down, but a click can only happen after the
                // constructor returns, so it is set by then.
                finishButton.setVisibility(View.VISIBLE);
                quickSnippetAdapter.notifyDataSetChanged();
            }
          });
        
        finishButton=(Button)view.findViewById(R.id.chat_quick_snippet_finish_button);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.GONE);
                isEdit=false;
                quickSnippetAdapter.notifyDataSetChanged();
            }
          });
        
        // Initial button state matching isEdit false; getView sets the same state again for every
        // entry row it builds.
        editButton.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.GONE);
        quickSnippetListView=(ListView)view.findViewById(R.id.chat_quick_snippet_list_view);
        quickSnippetListView.setDividerHeight(0);
        quickSnippetAdapter = new QuickSnippetAdapter(this.context,phrasebookVoList);
        quickSnippetAdapter.notifyDataSetChanged();
        quickSnippetListView.setAdapter(quickSnippetAdapter);
        quickSnippetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(phrasebookVoList!=null){
                    PhrasebookVo phrasebook=phrasebookVoList.get(position);
                }
                if(phrasebookVoClickListener!=null){
                }
            }
        });

    }

    
    /**
     * Changes only the flag, with no refresh. The rows and the edit and finish buttons update on
     * the next adapter refresh.
     */
    public void setIsEdit(boolean isEdit){
        this.isEdit=isEdit;
    }
    
    /**
     * Updates only the window's reference; the adapter keeps its own list. The displayed rows and
     * the row count stay the same until resetLayout is called.
     */
    public void setPhraseBookVoList(List<PhrasebookVo> phrasebookVoList){
        this.phrasebookVoList=phrasebookVoList;
    }
    
    public void setPhrasebookVoClickListener(PhrasebookVoClickListener phrasebookVoClickListener){
        this.phrasebookVoClickListener=phrasebookVoClickListener;
    }
    
    /**
     * Points the window and the adapter at the same list, then rebuilds the rows. Passing null
     * would make getCount throw on the next refresh.
     */
    public void resetLayout(List<PhrasebookVo> phrasebookVoList){
        this.phrasebookVoList=phrasebookVoList;
        quickSnippetAdapter.phrasebookVoList=phrasebookVoList;
        quickSnippetAdapter.notifyDataSetChanged();
    }
    
    /**
     * There is one row per entry plus a final add row. For 3 entries, positions 0 to 2 are entries
     * and position 3 is add. An empty list shows only the add row.
     */
    private class QuickSnippetAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<PhrasebookVo> phrasebookVoList;

        /**
         * These view fields are overwritten on every getView call, so after any call they refer
         * only to the most recently built row.
         */
        private RelativeLayout addLayout;
        private RelativeLayout itemLayout;
        private LinearLayout deleteLayout;
        private LinearLayout editLayout;

        private ImageButton deleteImageButton;
        private ImageButton editImageButton;
        public ImageButton addImageButton;
        public TextView addTextView;
        private TextView snippetTextView;

        public QuickSnippetAdapter(Context context,List<PhrasebookVo> phrasebookVoList) {
            mInflater = LayoutInflater.from(context);
            this.phrasebookVoList=phrasebookVoList;
        }

        @Override
        public int getCount() {
            return this.phrasebookVoList.size()+1;
        }
        

        /**
         * A single view type is used; getItem and getItemId return placeholders, and clicks are
         * handled by listeners attached to each row's views.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewgroup) {
                // A fresh row is inflated on every call instead of reusing the passed-in view, so
                // each row's visibility below is set from scratch.
                view = mInflater.inflate(R.layout.quick_snippet_item, null);
                itemLayout=(RelativeLayout)view.findViewById(R.id.chat_quick_snippet_item_layout);
                addLayout=(RelativeLayout)view.findViewById(R.id.chat_quick_snippet_add_layout);
                snippetTextView=(TextView)view.findViewById(R.id.item_quick_snippet_textview);
                addImageButton=(ImageButton)view.findViewById(R.id.chat_quick_snippet_add_image_button);
                addTextView=(TextView)view.findViewById(R.id.chat_quick_snippet_add_text_view);
                
                deleteLayout=(LinearLayout)view.findViewById(R.id.item_quick_snippet_delete_layout);
                editLayout=(LinearLayout)view.findViewById(R.id.item_quick_snippet_edit_layout);
                
                deleteImageButton=(ImageButton)view.findViewById(R.id.item_quick_snippet_delete_button);
                editImageButton=(ImageButton)view.findViewById(R.id.item_quick_snippet_edit_button);
                
                if(position< this.phrasebookVoList.size()){
                    itemLayout.setVisibility(View.VISIBLE);
                    addLayout.setVisibility(View.GONE);
                    // Each entry row also sets the window's edit and finish buttons. After
                    // setIsEdit and a refresh, the buttons match the flag without a click on them.
                    if(isEdit){
                        editButton.setVisibility(View.GONE);
                        finishButton.setVisibility(View.VISIBLE);
                        deleteLayout.setVisibility(View.VISIBLE);
                        editLayout.setVisibility(View.VISIBLE);
                    }else{
                        editButton.setVisibility(View.VISIBLE);
                        finishButton.setVisibility(View.GONE);
                        deleteLayout.setVisibility(View.GONE);
                        editLayout.setVisibility(View.GONE);
                    }
                    PhrasebookVo phrasebookVo=phrasebookVoList.get(position);
                    snippetTextView.setText(phrasebookVo.getContent());
                    // The delete layout and the delete button each get their own listener carrying
                    // the same id, so tapping either one triggers the same deletion; edit works
                    // the same way.
                    deleteLayout.setOnClickListener(new DeleteListener(phrasebookVo.getId()));
                    editLayout.setOnClickListener(new UpdataListener(phrasebookVo.getId(),phrasebookVo.getContent()));
                    deleteImageButton.setOnClickListener(new DeleteListener(phrasebookVo.getId()));
                    editImageButton.setOnClickListener(new UpdataListener(phrasebookVo.getId(),phrasebookVo.getContent()));
                    // Tapping the text selects the entry in both normal and edit mode.
                    snippetTextView.setOnClickListener(new SelectListener(phrasebookVo.getContent()));
                }else{
                    itemLayout.setVisibility(View.GONE);
                    addLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    snippetTextView.setVisibility(View.GONE);
                    editLayout.setVisibility(View.GONE);
                    // The add layout, its image button and its text each get their own
                    // Addlistener, so a tap on any of them asks the caller to add an entry.
                    addLayout.setOnClickListener(new Addlistener());
                    addImageButton.setOnClickListener(new Addlistener());
                    addTextView.setOnClickListener(new Addlistener());
                }

            return view;
        }
        
        

    }
    
    /**
     * A null or empty id is ignored; deletePhrasebook's boolean result is not read here.
     */
    private class DeleteListener implements View.OnClickListener {
        private String id;

        public DeleteListener(String id){
            this.id=id;
        }
        
        @Override
        public void onClick(View v) {
            if(StringUtils.isNotEmpty(id)&&phrasebookVoClickListener!=null){
                phrasebookVoClickListener.deletePhrasebook(id);
            }
        }
 
    }
    
    /**
     * Only the id is checked, so an entry with empty content still reaches updatePhrasebook.
     */
    private class UpdataListener implements View.OnClickListener {
        private String id;
        private String content;

        public UpdataListener(String id,String content){
            this.id=id;
            this.content=content;
        }
        
        @Override
        public void onClick(View v) {
            if(StringUtils.isNotEmpty(id)&&phrasebookVoClickListener!=null){
                phrasebookVoClickListener.updatePhrasebook(id,content);
            }
        }
 
    }
    
    private class Addlistener implements View.OnClickListener {

        public Addlistener(){
        }
        
        @Override
        public void onClick(View v) {
            if(phrasebookVoClickListener!=null){
                phrasebookVoClickListener.addPhrasebook();
            }
        }
 
    }
    
    /**
     * Entries whose content is null or empty are not passed to selectPhoasebook.
     */
    private class SelectListener implements View.OnClickListener {
        private String content;

        public SelectListener(String content){
            this.content=content;
        }
        
        @Override
        public void onClick(View v) {
            if(StringUtils.isNotEmpty(content)&&phrasebookVoClickListener!=null){
                phrasebookVoClickListener.selectPhoasebook(content);
            }
        }
 
    }
    
    
    /**
     * This is the callback contract for every action in the popup; the window itself never reads
     * the boolean results.
     */
    public interface PhrasebookVoClickListener {

        public void back();
        
        public boolean deletePhrasebook(String pid);

        
        public boolean updatePhrasebook(String pid,String content);

        public boolean addPhrasebook();

        public void selectPhoasebook(String content);
    }
}
