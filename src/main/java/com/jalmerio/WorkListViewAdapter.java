/*
 * Adapter for a list in which each element is itself a list of up to four maps with keys code,
 * name, intbcpnum and bcpnum. Each list row is a container that always holds four cells; cells
 * with no map stay invisible.
 */
package com.jalmerio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnotra.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkListViewAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Every element must be an ArrayList<HashMap<String, String>>, or the cast in getView fails.
	 */
	List data=new ArrayList();

	public WorkListViewAdapter(Context context,List cdata) {
		mContext = context;
		data= cdata;

	}

	public void refreshData(List cdata) {
		data = cdata;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int pos) {
		return data.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		ArrayList<HashMap<String, String>> item=(  ArrayList<HashMap<String, String>>) data.get(pos );  
		
		// The recycled view argument is ignored, and a fresh row is inflated on every call.
		view = LayoutInflater.from(mContext).inflate( R.layout.activity_book_bookchapter_item, null);

		LinearLayout l_bookcp = (LinearLayout) view.findViewById(R.id.llixia);
		
		// Exactly four cells are always built. With two maps, item.get(2) and item.get(3) throw,
		// so cells 2 and 3 are made invisible but still added and keep their space.
		for(int i=0;i<4;i++){
			
			View viewc = LayoutInflater.from(mContext).inflate( R.layout.activity_book_bookchapter, null);

			LinearLayout l_bookc_it=(LinearLayout)viewc.findViewById(R.id.l_bookc_it);
			TextView bookcp_code = (TextView)viewc.findViewById(R.id.bookcp_code);
			TextView bookcp_name= (TextView)viewc.findViewById(R.id.bookcp_name);
			TextView bookcp_bcpnum= (TextView)viewc.findViewById(R.id.bookcp_bcpnum);
			TextView bookcp_intbcpnum=(TextView)viewc.findViewById(R.id.bookcp_intbcpnum);
			
			try{
				String code="";
				String name="";
				String intbcpnum="";
				String bcpnum="";
				
				HashMap<String, String>  itemmap=item.get(i);
				
				 code = itemmap.get("code");
				 name = itemmap.get("name");
				 intbcpnum = itemmap.get("intbcpnum");
				 bcpnum = itemmap.get("bcpnum");
				 
				
				
				bookcp_code.setText(code);
				bookcp_name.setText(name);
				bookcp_bcpnum.setText(bcpnum);
				bookcp_intbcpnum.setText(intbcpnum);
				
			}catch(Exception e){
				l_bookc_it.setVisibility(View.INVISIBLE);
			}
			

			// The cell must be removed from the parent it was inflated into before it can be added
			// to l_bookcp, since a view can have only one parent. This assumes l_bookc_it is a
			// direct child of viewc.
			ViewGroup p = (ViewGroup) viewc;
			p.removeView(l_bookc_it);

			l_bookcp.addView(l_bookc_it);
			
			
		}
		
		return view;
	}

	protected class ItemViewHolder {
		public LinearLayout l_bookcp;
		
	}
}
