/*
 * Lists the signed-in user's books that are both bought and downloaded, as stored in the local
 * database, and opens a tapped book in the reader. onCreate clears the shared loading dialog, then
 * initview wires the views and builds the adapter, and initData fills the list with every matching
 * book. Tapping search reruns the query through LoadData, narrowed to book names containing the
 * typed text. The adapter holds the same list object as mDataList, so both loaders clear and
 * refill it in place and then notify the adapter.
 */
package com.talmevia.sc.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import bookreader.Book;

import com.bumptech.glide.Glide;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.common.SysApplication;
import com.talmevia.sc.db.DBHelper;
import com.talmevia.sc.model.BookModel;

import java.util.ArrayList;

public class Activity_Search extends Activity {
	/**
	 * Shared by the back and search buttons; the action is chosen by the clicked view's id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_goback:{
				finish();
			}
			break;
			case R.id.id_search:{
				LoadData();
			}
			break;
			default:
				break;
			}
		}
	};
	private LinearLayout id_goback,id_search;
	private EditText id_search_text;
	private ListView id_Book_List;
	/**
	 * The adapter holds this exact instance, so it must only be changed in place; assigning a new
	 * list would leave the adapter showing the old one.
	 */
	private ArrayList<BookModel> mDataList;
	private DBHelper dbHelper;
	private SearchAdapter searchAdapter;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scsearch);
		// Drops any loading dialog left in MethodUtils' static field by the previous screen;
		// onDestroy clears it the same way.
		MethodUtils.loadingDialogDismiss();
		MethodUtils.loadingDialog=null;
		// Must run before initData, which uses the database helper, list and adapter created in
		// initview.
		initview();
		initData();
	}
	
	private void initview() {
		SysApplication.getInstance().putActivity("Activity_Search",this);
		dbHelper = new DBHelper(this);
		id_goback = (LinearLayout) findViewById(R.id.id_goback);
		id_search_text = (EditText) findViewById(R.id.id_search_text);
		id_search = (LinearLayout) findViewById(R.id.id_search);
		id_Book_List = (ListView) findViewById(R.id.id_Book_List);
		
		id_goback.setOnClickListener(onClickListener);
		id_search.setOnClickListener(onClickListener);
		
		mDataList = new ArrayList<>();
		searchAdapter = new SearchAdapter(Activity_Search.this, mDataList);
		id_Book_List.setAdapter(searchAdapter);
		
		// The row position indexes mDataList directly, which matches the adapter's own indexing.
		id_Book_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					Book book = new Book();
					// The int id is turned into a string by concatenation, so 42 becomes "42".
					book.id=""+mDataList.get(i).getBookID();
					book.path=mDataList.get(i).getFilePath();
					// Every book opened from this list is treated as EPUB, whatever its file.
					book.bookType = Book.BookType.EPUB;
					book.bookName=mDataList.get(i).getBookName();
					book.authors="";
					book.language="zh";
					book.publisher="";
					MethodUtils.openBook(Activity_Search.this, book);
				}

		});
	}

	private void initData(){
		mDataList.clear();
		String userid = BaseApplication.getUserLocalStore(this).getUserData().getUserID();
		// Column order sets the indexes read below: 0 bookid, 1 bookname, 2 bookpath, 4 bookimage,
		// 5 author, 6 bookdetail, 7 filepath; groupid at index 3 is not read.
		Cursor cursor = dbHelper.queryBook(new String[]{"bookid", "bookname", "bookpath", "groupid","bookimage",
						"author","bookdetail","filepath"}," userid=? AND has_buy=? AND has_download=? "
				, new String[]{userid, "1","1"});
		while (cursor.moveToNext()) {
			BookModel bookModel = new BookModel();
			bookModel.setBookID(cursor.getInt(0));
			Log.d("kkk3", "onResponse: "+cursor.getInt(0));
			bookModel.setBookName(cursor.getString(1));
			bookModel.setBookPath(cursor.getString(2));
			bookModel.setCoverImg(cursor.getString(4));
			bookModel.setAuthor(cursor.getString(5));
			bookModel.setBookDetail(cursor.getString(6));
			bookModel.setFilePath(cursor.getString(7));
			mDataList.add(bookModel);
		}
		cursor.close();
		searchAdapter.notifyDataSetChanged();
		// An empty result shows a toast rather than leaving a silently blank list.
		if (mDataList.size() == 0) {
			MethodUtils.MyToast(this,"暂未搜索到相关书籍");
		}
	}

	private void LoadData() {
		mDataList.clear();
		String userid = BaseApplication.getUserLocalStore(this).getUserData().getUserID();
		Cursor cursor;
		// Blank search text falls back to the same unfiltered query initData runs.
		if(id_search_text.getText().toString().equals("")){
			cursor = dbHelper.queryBook(new String[]{"bookid", "bookname", "bookpath", "groupid","bookimage",
							"author","bookdetail","filepath"}," userid=? AND has_buy=? AND has_download=? "
					, new String[]{userid, "1","1"});
		}else{
			// The typed text goes in as a bound argument wrapped in wildcards, so "sea" becomes
			// "%sea%" and matches any name containing it; a typed % or _ still acts as a LIKE
			// wildcard.
			cursor = dbHelper.queryBook(new String[]{"bookid", "bookname", "bookpath", "groupid","bookimage",
							"author","bookdetail","filepath"},"userid=? AND has_buy=? AND has_download=? AND bookname like ?"
					, new String[]{userid, "1","1","%"+id_search_text.getText().toString()+"%"});
		}
		while (cursor.moveToNext()) {
			BookModel bookModel = new BookModel();
			bookModel.setBookID(cursor.getInt(0));
			Log.d("kkk4", "onResponse: "+cursor.getInt(0));
			bookModel.setBookName(cursor.getString(1));
			bookModel.setBookPath(cursor.getString(2));
			bookModel.setCoverImg(cursor.getString(4));
			bookModel.setAuthor(cursor.getString(5));
			bookModel.setBookDetail(cursor.getString(6));
			bookModel.setFilePath(cursor.getString(7));
			mDataList.add(bookModel);
		}
		// Closed only after every row has been copied into models, since the models keep no link
		// to the cursor.
		cursor.close();
		searchAdapter.notifyDataSetChanged();
		if (mDataList.size() == 0) {
			MethodUtils.MyToast(this,"暂未搜索到相关书籍");
		}
	}

	@Override
	protected void onDestroy() {
		MethodUtils.loadingDialogDismiss();
		MethodUtils.loadingDialog=null;
		super.onDestroy();
	}

	class SearchAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private ArrayList<BookModel> DataList;
		private Context mContext;

		public SearchAdapter(Context context, ArrayList<BookModel> DataList) {
			mContext = context;
			this.DataList = DataList;
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return DataList.size();
		}

		@Override
		public Object getItem(int position) {
			return DataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertview, ViewGroup parent) {
			SearchAdapter.ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the view's tag, so the findViewById lookups
			// run only when a row is first inflated.
			if (convertview == null) {
				holder = new ViewHolder();
				convertview = layoutInflater.inflate(R.layout.activity_search_item,null);
				holder.id_Author = (TextView) convertview.findViewById(R.id.id_Author);
				holder.id_BookName = (TextView) convertview.findViewById(R.id.id_BookName);
				holder.id_BookDetail = (TextView) convertview.findViewById(R.id.id_BookDetail);
				holder.id_image =(ImageView) convertview.findViewById(R.id.id_image);
				convertview.setTag(holder);
			} else {
				holder = (SearchAdapter.ViewHolder) convertview.getTag();
			}
			holder.id_Author.setText(DataList.get(position).getAuthor());
			holder.id_BookName.setText(DataList.get(position).getBookName());
			// Book details are parsed as HTML so their markup renders as styled text.
			holder.id_BookDetail.setText(Html.fromHtml(DataList.get(position).getBookDetail()));
			// Loading goes through Glide, which shows the default image while loading and also
			// when the cover fails to load.
			Glide.with(mContext).load(DataList.get(position).getCoverImg())
					.placeholder(R.drawable.image_default)//设置占位图
					.error(R.drawable.image_default)//设置错误图片
					.into(holder.id_image);
			return convertview;
		}

		class ViewHolder {
			TextView id_Author,id_BookName,id_BookDetail;
			ImageView id_image;
		}
	}
}
