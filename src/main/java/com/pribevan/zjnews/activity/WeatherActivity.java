/*
 * Shows a weather screen for the city held in Settings.SELECT_CITY, with today's conditions, a
 * PM2.5 reading and a list of the next three days. GetWeatherTask and GetPMTask fetch the data off
 * the main thread. Their onPostExecute callbacks fill the shared mWeatherInfo and mWeatherlist.
 * The share button later reads mWeatherInfo, and WeatherAdapter renders mWeatherlist. Choosing a
 * city in CitySelectActivity reruns both tasks, and the back button tells the caller whether the
 * city differs from the one on entry.
 */
package com.pribevan.zjnews.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.view.RefreshListView;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Constants;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.OtherDayWeather;
import com.pribevan.zjnews.data.WeatherInfo;
import com.pribevan.zjnews.net.data.GetPMParam;
import com.pribevan.zjnews.net.data.GetPMResult;
import com.pribevan.zjnews.net.data.WeatherResult;
import com.pribevan.zjnews.onekeyshare.OnekeyShare;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class WeatherActivity extends BaseActivity {
	
	/**
	 * Monday comes first, and getWeek steps forward through this array by index, wrapping past the
	 * end back to the start.
	 */
	private static final String[] weekList= {"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
	private ImageView mBackImg,mSetCityImg,mShareImg,mWeatherImg;
	private TextView mCityText,mGregorianText,mDayText,mPMValueText,mWeatherTodayText,mTemperText,mWindText;
	private RefreshListView mOtherDayList;
	private WeatherAdapter mWeatherAdapter;
	/**
	 * Filled only by loadOtherWeather and read directly by WeatherAdapter, so the adapter's count
	 * follows this list.
	 */
	private List<OtherDayWeather> mWeatherlist=new ArrayList<OtherDayWeather>();
	/**
	 * One holder shared by every getView call; it is valid only within the call that assigned it.
	 */
	private ViewHolder mHolder=null;
	/**
	 * Captured when the activity is built, so the back button compares against the city that was
	 * selected on entry.
	 */
	private String initCityName=Settings.SELECT_CITY;
	/**
	 * Both tasks write into this object, so the share text shows whatever has arrived by the time
	 * of the click.
	 */
	private WeatherInfo mWeatherInfo=new WeatherInfo();
	private String mShareTitle;
	private LinearLayout mFrontLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.weather_layout);
		
		setupView();
		// The tasks start before the adapter is set, but onPostExecute runs on the main thread
		// only after onCreate returns, so mWeatherAdapter is already assigned when the results
		// arrive.
		initView();
		
		mWeatherAdapter=new WeatherAdapter(this);
		mOtherDayList.setAdapter(mWeatherAdapter);
		
		addListener();
		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the ShareSDK.initSDK call made in the share click handler.
		ShareSDK.stopSDK(this);
	}


	private void initView() {
		
		//获取天气信息的异步任务
		new GetWeatherTask().execute();
		//获取PM2.5值的异步任务
		new GetPMTask().execute();
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 0 is read as "city changed", the same convention this activity sends back from
		// its own back button. Only one request is ever started, so requestCode is not checked.
		if (resultCode==0) {
			mCityText.setText(Settings.SELECT_CITY);
			new GetWeatherTask().execute();
			new GetPMTask().execute();
		}
		
	}


	private void addListener() {
		
		mBackImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Result 1 means the city is unchanged and 0 means it changed, letting the caller
				// decide whether to reload.
				if (initCityName.equals(Settings.SELECT_CITY)) {
					setResult(1);//城市未改变时返回1
				}else {
					setResult(0);
				}
				finish();
			}
		});
		
		mSetCityImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(WeatherActivity.this,CitySelectActivity.class);
				startActivityForResult(intent, 0);
				
			}
		});
		
		mShareImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				ShareSDK.initSDK(WeatherActivity.this);
				
				OnekeyShare oks = new OnekeyShare(WeatherActivity.this);

				// 分享时Notification的图标和文字
				oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
				// title标题
				oks.setTitle(getString(R.string.share_weather_title));
				// titleUrl是标题的网络链接
				oks.setTitleUrl("http://www.news-portal.example");
				// 是否直接分享（true则直接分享）
				oks.setSilent(false);
				// Built at click time from the current mWeatherInfo using the same temperature and
				// wind formatting as the screen; fields not yet loaded appear as whatever
				// mWeatherInfo holds.
				mShareTitle=mWeatherInfo.getCity()+"天气："+mWeatherInfo.getWeather1()+"/"+getTemp(mWeatherInfo.getTemp1())+"/"+windTrans(mWeatherInfo.getWind1())+"/"+"PM2.5值"+mWeatherInfo.getPm();
				// text是分享文本
				oks.setText(mShareTitle);
				oks.show(WeatherActivity.this);
			}
		});
		
		
	}

	/**
	 * 设置布局初始化
	 */
	private void setupView() {
		mBackImg=(ImageView)findViewById(R.id.weather_back_img);
		mSetCityImg=(ImageView)findViewById(R.id.weather_set_city_image);
		mShareImg=(ImageView)findViewById(R.id.weather_share_image);
		mCityText=(TextView)findViewById(R.id.weather_city_text);
		mGregorianText=(TextView)findViewById(R.id.weather_gregorian_today_text);
		mDayText=(TextView)findViewById(R.id.weather_day_today_text);
		mWeatherImg=(ImageView)findViewById(R.id.weather_image);
		mPMValueText=(TextView)findViewById(R.id.weather_PM_value_text);
		mTemperText=(TextView)findViewById(R.id.weather_temper_today_text);
		mWindText=(TextView)findViewById(R.id.weather_wind_today_text);
		mWeatherTodayText=(TextView)findViewById(R.id.weather_today_text);
		mOtherDayList=(RefreshListView)findViewById(R.id.weather_other_day_list);
		mFrontLayout=(LinearLayout)findViewById(R.id.front_layout);
		
		
		
		mCityText.setText(Settings.SELECT_CITY);
		
		//改变黑夜模式
		if (Settings.NIGHT_MODE) {
			mFrontLayout.setVisibility(View.VISIBLE);
		} else {
			mFrontLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 加载显示未来三天的天气
	 * @param info
	 */
	private void loadOtherWeather(WeatherInfo info){
		String currentweek=info.getWeek();
		
		// The list is cleared before the three entries are added, so repeated loads do not
		// accumulate rows.
		mWeatherlist.clear();
		OtherDayWeather otherDayWeather2=new OtherDayWeather();
		otherDayWeather2.setWeatherimg(getWeatherName(info.getImg_title3()));
		// The list size is 0 here, so the offset is 1 (tomorrow); the next two entries get 2 and
		// 3. Each day uses an odd image title (3, 5, 7) with temperature and wind indexes 2 to 4.
		otherDayWeather2.setDate(getDate(mWeatherlist.size()+1));
		otherDayWeather2.setTemp(getTemp(info.getTemp2()));
		otherDayWeather2.setWeek(getWeek(currentweek,mWeatherlist.size()+1));
		otherDayWeather2.setWind(windTrans(info.getWind2()));
		otherDayWeather2.setWeather(info.getWeather2());
		mWeatherlist.add(otherDayWeather2);
		
		OtherDayWeather otherDayWeather3=new OtherDayWeather();
		otherDayWeather3.setWeatherimg(getWeatherName(info.getImg_title5()));
		otherDayWeather3.setDate(getDate(mWeatherlist.size()+1));
		otherDayWeather3.setTemp(getTemp(info.getTemp3()));
		otherDayWeather3.setWeek(getWeek(currentweek,mWeatherlist.size()+1));
		otherDayWeather3.setWind(windTrans(info.getWind3()));
		otherDayWeather3.setWeather(info.getWeather3());
		mWeatherlist.add(otherDayWeather3);
		
		OtherDayWeather otherDayWeather4=new OtherDayWeather();
		otherDayWeather4.setWeatherimg(getWeatherName(info.getImg_title7()));
		otherDayWeather4.setDate(getDate(mWeatherlist.size()+1));
		otherDayWeather4.setTemp(getTemp(info.getTemp4()));
		otherDayWeather4.setWeek(getWeek(currentweek,mWeatherlist.size()+1));
		otherDayWeather4.setWind(windTrans(info.getWind4()));
		otherDayWeather4.setWeather(info.getWeather4());
		mWeatherlist.add(otherDayWeather4);
		
	}
	
	/**
	 * 风向截取：保留到R.string.wind所示字符（含）为止
	 * @param wind
	 * @return String
	 */
	private String windTrans(String wind) {
		String windtrans="";
		// Copies characters up to and including the first one equal to R.string.wind. The match is
		// made per character, so only a one-character resource can stop the loop; with no match,
		// the whole string comes back unchanged.
		for (int i = 0; i < wind.length(); i++) {
			
			windtrans+=wind.charAt(i);
			
			String windstr=wind.charAt(i)+"";
			if (windstr.equals(getString(R.string.wind))) {
				break;
			}
			
		}
		return windtrans;
		
	}
	
	/**
	 * 温度格式转换：~换成/，℃换成°
	 * @param tempstr
	 * @return String
	 */
	private String getTemp(String tempstr) {
		String temp="";
		for (int i = 0; i < tempstr.length(); i++) {
			String wavestr = tempstr.charAt(i)+"";
			// After writing "/", the index is advanced so the character after "~" goes through the
			// unit check below. For example, "20℃~15℃" becomes 2, 0, °, /, 1, 5, °, giving
			// "20°/15°".
			if ("~".equals(wavestr)) {
				temp+="/";
				i++;
			}
			
			String tempUnit=tempstr.charAt(i)+"";
			if ("℃".equals(tempUnit)) {
				temp+="°";
				
			}else {
				temp+=tempstr.charAt(i);
			}
			
		}
		return temp;
		
	}
	
	/**
	 * 获取星期------计算
	 * @param currentweek
	 * @param index
	 * @return String
	 */
	private String getWeek(String currentweek,int index) {
		
		int i=0;
		// Finds the position of currentweek; if no entry matches, i ends at weekList.length.
		for (i = 0; i < weekList.length; i++) {
			if (currentweek.equals(weekList[i])) {
				break;
			}
		}
		
		// The wrap subtracts the length once, which covers the offsets 1 to 3 used here. For
		// example, 星期六 (i=5) with index 3 gives 8, and 8−7=1 yields 星期二.
		return (i+index)>=weekList.length ? weekList[i+index-weekList.length] : weekList[i+index];
		
	}
	
	/**
	 * 获取日期------计算
	 * @param position
	 * @return String
	 */
	@SuppressLint("SimpleDateFormat")
	private String getDate(int position) {
		Date dt=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy/M/d"); 
		// Formatting and re-parsing today's date drops the time of day before the day offset is
		// added.
		String today=sdf.format(dt); 
		Calendar c=Calendar.getInstance();
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy/M/d").parse(today);
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		c.setTime(date);
		int day=c.get(Calendar.DATE);
		// Calendar rolls an out-of-range day into the next month, so January 31 plus 1 becomes
		// "2/1" in the M/d output.
		c.set(Calendar.DATE,day+position);
	 
		return new SimpleDateFormat("M/d").format(c.getTime());
		
	}
	
	
	/**
	 * 这个方法用于转换天气信息获取正确的资源文件
	 * @param weather
	 * @return String
	 */
	public String getWeatherName(String weather) {
		Properties properties = new Properties();
		String icon = "";
		// The first list entry contained in the description wins, so the order of
		// Constants.WEATHER_INFO_LIST decides which icon a compound description gets.
		for (String w : Constants.WEATHER_INFO_LIST) {
			if (weather.contains(w)) {
				try {
					InputStream in = getResources().openRawResource(R.raw.weather);
					// The raw weather properties are reloaded on each matching call. The value
					// under key w is the drawable name, and "" is returned if the key is absent or
					// loading throws.
					properties.load(in);
					in.close();
					Enumeration<Object> keys = properties.keys();
					Object object = null;
					while (keys.hasMoreElements()) {
						object = keys.nextElement();
						if (w.equals(String.valueOf(object))) {
							icon = properties.getProperty(w);
							break;
						}
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return icon;
			}
		}
		// Descriptions matching no list entry fall back to the sunny icon.
		icon = "sunny_icon";
		return icon;
	}
	
	/**
	 * 获取pm2.5值的异步任务
	 */
	public class GetPMTask extends AsyncTask<Void, Void, GetPMResult>{
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}

		@Override
		protected GetPMResult doInBackground(Void... params) {
			
			JSONAccessor accessor=new JSONAccessor(WeatherActivity.this, 1);
			GetPMParam param=new GetPMParam();
			param.setCityname(Settings.SELECT_CITY);
			return accessor.execute("http://api.news-portal.example:82/app/SystemServlet", param, GetPMResult.class);
		}
		
		@Override
		protected void onPostExecute(GetPMResult result) {
			// Only code 1 updates the PM value; any other code or a null result leaves the
			// previous text on screen.
			if (result!=null) {
				if(result.getCode()==1){
					
					mWeatherInfo.setPm(result.getPm());
					mPMValueText.setText("PM2.5="+mWeatherInfo.getPm());
					
				}
				
			}
			
		}
		
	}
	
	
	
	/**
	 * 获取天气预报信息的异步任务
	 */
	public class GetWeatherTask extends AsyncTask<String, Void, WeatherResult>{
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}

		@Override
		protected WeatherResult doInBackground(String... params) {
			WeatherResult result=null;
			try {
				Properties properties = new Properties();
				InputStream in = getResources().openRawResource(R.raw.city);
				properties.load(in);
				in.close();
				// The city name is mapped to a code through the raw city properties. An unknown
				// city yields "", and the request then goes to WEATHER_URL followed by ".html".
				String code=properties.getProperty(Settings.SELECT_CITY,"");
				properties.clear();
				JSONAccessor weatherJson = new JSONAccessor(WeatherActivity.this, 2);
				// Any exception is swallowed and result stays null, which onPostExecute reports
				// with the failure toast.
				result=weatherJson.execute(Settings.WEATHER_URL+code+".html", null, WeatherResult.class);
			} catch (Exception e) {
				
			}
			
			
			return result;
		}
		
		@Override
		protected void onPostExecute(WeatherResult result) {
			if (result!=null&&result.getWeatherinfo()!=null) {
				
				mWeatherInfo.setWeatherInfo(result.getWeatherinfo());
				String currentWeatherImg=mWeatherInfo.getImg_title1();
				// getIdentifier returns 0 when no drawable has the name returned by
				// getWeatherName.
				mWeatherImg.setImageResource(getResources().getIdentifier(getWeatherName(currentWeatherImg),"drawable",getPackageName()));
				mGregorianText.setText(getDate(0));
				mDayText.setText(mWeatherInfo.getWeek());
				mWeatherTodayText.setText(mWeatherInfo.getWeather1());
				String tempstr=mWeatherInfo.getTemp1();
				mTemperText.setText(getTemp(tempstr));
				mWindText.setText(windTrans(mWeatherInfo.getWind1()));
				
				// The list must be rebuilt before notifyDataSetChanged, or the list view would
				// redraw the old rows.
				loadOtherWeather(mWeatherInfo);
				mWeatherAdapter.notifyDataSetChanged();
			}else {
				Toast.makeText(WeatherActivity.this, R.string.get_weather_info_failed, Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	
	class ViewHolder {
		TextView dateItemText,weekItemText, weatherItemText, windItemText, tempItemText;
		ImageView weatherItemImg;
	}
	
	/**
	 * Keeps no data of its own and reads the activity's mWeatherlist, so every reload must be
	 * followed by notifyDataSetChanged.
	 */
	class WeatherAdapter extends BaseAdapter {
		
		private Context context;
		
		public WeatherAdapter(Context context) {
			this.context=context;
		}
		
		@Override
		public int getCount() {
			return mWeatherlist.size();
		}

		@Override
		public OtherDayWeather getItem(int position) {
			return mWeatherlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row inflates its views once and stores the holder as the tag; recycled rows
			// reuse the tagged holder instead of repeating the findViewById lookups.
			if (convertView==null) {
				convertView=LayoutInflater.from(context).inflate(R.layout.weather_item, null);
				mHolder=new ViewHolder();
				mHolder.dateItemText=(TextView)convertView.findViewById(R.id.data_item_text);
				mHolder.weatherItemText=(TextView)convertView.findViewById(R.id.weather_item_text);
				mHolder.weekItemText=(TextView)convertView.findViewById(R.id.week_item_text);
				mHolder.windItemText=(TextView)convertView.findViewById(R.id.wind_item_text);
				mHolder.tempItemText=(TextView)convertView.findViewById(R.id.temp_item_text);
				mHolder.weatherItemImg=(ImageView)convertView.findViewById(R.id.weather_item_image);
				
				convertView.setTag(mHolder);
			}else {
				mHolder=(ViewHolder)convertView.getTag();
			}
			
			mHolder.dateItemText.setText(mWeatherlist.get(position).getDate());
			mHolder.tempItemText.setText(mWeatherlist.get(position).getTemp());
			mHolder.weatherItemText.setText(mWeatherlist.get(position).getWeather());
			mHolder.windItemText.setText(mWeatherlist.get(position).getWind());
			mHolder.weekItemText.setText(mWeatherlist.get(position).getWeek());
			
			
			// The image is looked up by the drawable name stored by loadOtherWeather from
			// getWeatherName.
			mHolder.weatherItemImg.setImageResource(getResources().getIdentifier(mWeatherlist.get(position).getWeatherimg(), "drawable", getPackageName()));
			
			return convertView;
		}
		
	}
	
}
