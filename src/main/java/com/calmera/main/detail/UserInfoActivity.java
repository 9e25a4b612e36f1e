/*
 * Profile screen that reads the local xUtils database and draws two MPAndroidChart charts. init
 * shows the stored user's name, configures the pie chart and calls setData. setData sums today's
 * learning rows into totaltime and keeps one row per type for the slices. init then configures the
 * line chart and calls setData2, which sums each of the six previous days and plots them with
 * today's totaltime as the last point. setData must run first, because setData2 and the total-time
 * label both read totaltime.
 */
package com.calmera.main.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.eomdou.domain.CalmeraUserInfo;
import cn.com.eomdou.domain.LearnTime;
import cn.com.eomdou.domain.UserInfopre;
import cn.com.eomdou.util.Constants;

import com.calmera.eemm.R;
import com.example.calmera.login.CalmeraLoginActivity;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Legend;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.meg7.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 个人信息
 * 
 */
public class UserInfoActivity extends Activity implements
        View.OnClickListener {
    private CircleImageView image;
    private TextView username, tvTotalTime;
    private ImageButton changeuserButton;

    private PieChart mChart;
    
    private LineChart lChart;
    
    private LinearLayout userlayout;
    private TextView time;
    /**
     * Today's row for each learning type, filled by setData and again by setData2. A type with no
     * row today stays null and gets no pie slice.
     */
    private LearnTime listenT, readT, speakT, wordsT;
    /**
     * Only totaltime gets a starting value. setData adds every row of today into it, and it then
     * feeds both today's line point and the total-time label.
     */
    private Long listentime, readtime, speaktime, wordstime, totaltime = new Long(0);
    /**
     * X-axis labels for the line chart, appended oldest first by setData2.
     */
    private ArrayList<String> labels=new ArrayList<String>();
    /**
     * Per-day sums for the line chart: last2 holds yesterday and last7 holds six days ago. Each is
     * summed in setData2 and divided by 60 when plotted.
     */
    private  Double last,last2,last3,last4,last5,last6,last7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cofactivity_me);
		init();
	}

	   /**
	    * Builds the pie data from today's rows. It runs one query for the current day's "MM-dd"
	    * string, then adds one entry per type that has a row, always in the order word, speak,
	    * read, listen.
	    */
	   private void setData(int count, float range) {
	        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
	        // Rows are matched by exact string equality on the date column, so stored dates must
	        // use this same month-day pattern.
	        SimpleDateFormat 	formatter = new SimpleDateFormat("MM-dd"); 
			Date date = new Date(System.currentTimeMillis());
			String datesteing=formatter.format(date);
			DbUtils db3 = DbUtils.create(this);
			try {
				List<LearnTime> entitylist = db3.findAll(Selector.from(LearnTime.class)
							.where("date", "=", datesteing));
				if(entitylist!=null){
					for(Iterator<LearnTime> i =entitylist.iterator();i.hasNext();){  
						 LearnTime	lt =i.next();
						 // Every row of today adds to the running total, whatever its type, and
						 // also when several rows share a type. The slices, in contrast, use one
						 // row per type.
						 totaltime = lt.getMin()+totaltime;
						if(lt!=null&&lt.getType()!=null){
							// The listen, read, speak and word rows fill their fields. If one type has
							// several rows that day, the last one in the list wins.
							if(lt.getType().equals(Constants.CALMERA_TYPE_LISTEN)){
								listenT = lt;
							}
							else if(lt.getType().equals(Constants.CALMERA_TYPE_READ)){
								readT = lt;
							}
							else if(lt.getType().equals(Constants.CALMERA_TYPE_SPEAK)){
								speakT = lt;
							}
							else if(lt.getType().equals("word")){
								wordsT = lt;
							}
						}
					}  
				}
							
			} catch (DbException e) {
				e.printStackTrace();
			}
			int i=0;
			// There are at most four slices, one per type. Each colour is written at the same
			// index as its entry, so slice i takes colors[i]. Example: with only read and listen
			// present, entries 0 and 1 get blue and green, and colors[2] and colors[3] stay 0.
			int[] colors =new int[4];
	       ArrayList<String> xVals = new ArrayList<String>();
	       if(wordsT!=null){
	    	 yVals1.add(new Entry(wordsT.getMin(), i));
	    	  xVals.add("单词");
	    	  colors[i]= Color.rgb(227, 146, 215);
	    	    i++;
	       }
	       if(speakT!=null){
			 yVals1.add(new Entry(speakT.getMin(), i));
			  xVals.add("说");
			  colors[i]= Color.rgb(255, 147, 100);
			i++;
	       }
	       if(readT!=null){
			 yVals1.add(new Entry(readT.getMin(), i));
			  xVals.add("读");
			  colors[i]= Color.rgb(95, 176, 232 );
			i++;
	       }
	       if(listenT!=null){
			 yVals1.add(new Entry(listenT.getMin(), i));
			  xVals.add("听");
			  colors[i]= Color.rgb(107, 238, 198 );
			i++;
	       }
	      
	        // create a dataset and give it a type
	     PieDataSet set1 = new PieDataSet(yVals1, "模块");
	     set1.setSliceSpace(3f);


	     set1.setColors(colors);

	     // Slice labels in xVals line up with the entries by position. Because init turns on
	     // percent values, each slice shows its share of the sum: word 120 and listen 60 appear as
	     // 66.7% and 33.3%.
	     PieData data = new PieData(xVals, set1);
	     mChart.setData(data);
	     // Passing null clears any highlighted slice, and invalidate then redraws the chart with
	     // the new data.
	     mChart.highlightValues(null);
	     mChart.invalidate();
	       
	    }
	/**
	 * Builds the seven-point line: labels run from six days ago to today, each earlier day gets
	 * one query whose rows are summed, and today's point is taken from totaltime, which setData
	 * has already filled.
	 */
	private void setData2(int count, float range) {
		DbUtils db3 = DbUtils.create(this);
		try {
			UserInfopre entity = db3.findFirst(Selector.from(UserInfopre.class));
			if(entity!=null){
				entity.getUsername();
				
			}
			SimpleDateFormat 	formatter = new SimpleDateFormat("MM-dd"); 
			Date date = new Date(System.currentTimeMillis());
	        // Each earlier day is the current time minus whole 24-hour steps. The largest step,
	        // 1000*60*60*24*6 = 518,400,000 ms, stays below the int limit of 2,147,483,647, so the
	        // int products do not overflow before the long subtraction.
	        Date date2 = new Date(System.currentTimeMillis()-1000*60*60*24);
	        Date date3 = new Date(System.currentTimeMillis()-1000*60*60*24*2);
	        Date date4 = new Date(System.currentTimeMillis()-1000*60*60*24*3);
	        Date date5 = new Date(System.currentTimeMillis()-1000*60*60*24*4);
	        Date date6 = new Date(System.currentTimeMillis()-1000*60*60*24*5);
	        Date date7 = new Date(System.currentTimeMillis()-1000*60*60*24*6);
			String datesteing=formatter.format(date);
			String datesteing2=formatter.format(date2);
			String datesteing3=formatter.format(date3);
			String datesteing4=formatter.format(date4);
			String datesteing5=formatter.format(date5);
			String datesteing6=formatter.format(date6);
			String datesteing7=formatter.format(date7);
			// Labels go oldest first, so label index 0 is six days ago and index 6 is today. This
			// matches the x-indices of the entries built below.
			labels .add(datesteing7);	
			labels .add(datesteing6);	
			labels .add(datesteing5);	
			labels .add(datesteing4);	
			labels .add(datesteing3);	
			labels .add(datesteing2);	
			labels .add(datesteing);		
			System.out.println(formatter.format(date));
			// This query refills listenT, readT, speakT and wordsT using literal type names.
			// Today's line point does not come from it; it comes from totaltime.
			List<LearnTime> entitylist = db3.findAll(Selector.from(LearnTime.class)
						.where("date", "=", datesteing));
			if(entitylist!=null){
				for(Iterator<LearnTime> i =entitylist.iterator();i.hasNext();){  
					 LearnTime	lt =i.next();
					if(lt!=null&&lt.getType()!=null){
						if(lt.getType().equals("listen")){
							listenT = lt;
						}
						else if(lt.getType().equals("read")){
							readT = lt;
						}
						else if(lt.getType().equals("speak")){
							speakT = lt;
						}
						else if(lt.getType().equals("word")){
							wordsT = lt;
						}
					}
				}  
			}
		
			List<LearnTime> entitylast2 = db3.findAll(Selector.from(LearnTime.class)
					.where("date", "=", datesteing2));
			List<LearnTime> entitylast3 = db3.findAll(Selector.from(LearnTime.class)
					.where("date", "=", datesteing3));
			List<LearnTime> entitylast4 = db3.findAll(Selector.from(LearnTime.class)
					.where("date", "=", datesteing4));
			List<LearnTime> entitylast5 = db3.findAll(Selector.from(LearnTime.class)
					.where("date", "=", datesteing5));
			List<LearnTime> entitylast6 = db3.findAll(Selector.from(LearnTime.class)
					.where("date", "=", datesteing6));
			List<LearnTime> entitylast7 = db3.findAll(Selector.from(LearnTime.class)
					.where("date", "=", datesteing7));
			// All day sums start at 0 before summing, so a day with no rows plots at zero. The
			// else branches below set the same 0 again.
			last=last2=last3=last4=last5=last6=last7=(double) 0;
			// Sums every non-null row of the day, whatever its type. Example: rows of 90 and 30
			// give last2 = 120, which is plotted as 120 / 60 = 2.0.
			if(entitylast2!=null&&entitylast2.size()!=0){
			for(Iterator<LearnTime> i =entitylast2.iterator();i.hasNext();){  
				LearnTime	lt =i.next();
				if(lt!=null){
					 last2 = last2 + lt.getMin();
				}
			}
			}
			else{
				last2 = (double) 0;
			}
			if(entitylast3!=null&&entitylast3.size()!=0){
				for(Iterator<LearnTime> i =entitylast3.iterator();i.hasNext();){  
					LearnTime	lt =i.next();
					if(lt!=null){
						 last3 = last3 + lt.getMin();
					}
				}
				}
				else{
					last3 = (double) 0;
				}
			if(entitylast4!=null&&entitylast4.size()!=0){
				for(Iterator<LearnTime> i =entitylast4.iterator();i.hasNext();){  
					LearnTime	lt =i.next();
					if(lt!=null){
						 last4 = last4 + lt.getMin();
					}
				}
				}
				else{
					last4 = (double) 0;
				}
			if(entitylast5!=null&&entitylast5.size()!=0){
				for(Iterator<LearnTime> i =entitylast5.iterator();i.hasNext();){  
					LearnTime	lt =i.next();
					if(lt!=null){
						 last5 = last5 + lt.getMin();
					}
				}
				}
				else{
					last5 = (double) 0;
				}
			if(entitylast6!=null&&entitylast6.size()!=0){
				for(Iterator<LearnTime> i =entitylast6.iterator();i.hasNext();){  
					LearnTime	lt =i.next();
					if(lt!=null){
						 last6 = last6 + lt.getMin();
					}
				}
				}
				else{
					last6 = (double) 0;
				}
			if(entitylast7!=null&&entitylast7.size()!=0){
				for(Iterator<LearnTime> i =entitylast7.iterator();i.hasNext();){  
					LearnTime	lt =i.next();
					if(lt!=null){
						 last7 = last7 + lt.getMin();
					}
				}
				}
				else{
					last7 = (double) 0;
				}
			}
			
		 catch (DbException e) {
			e.printStackTrace();
		}
		
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        // Each value is divided by 60 to plot minutes, matching the "分钟" unit set on the chart.
        // X-index 0 is the oldest day and index 6 is today.
        yVals.add(new Entry((float)(last7/60), 0));
        yVals.add(new Entry((float)(last6/60), 1));
        yVals.add(new Entry((float)(last5/60), 2));
        yVals.add(new Entry((float)(last4/60), 3));
        yVals.add(new Entry((float)(last3/60), 4));
        yVals.add(new Entry((float)(last2/60), 5));
        // Today's point reuses totaltime from setData rather than a new sum. The double divisor
        // keeps the fraction, so 135 gives 2.25 rather than 2.
        yVals.add(new Entry((float)(totaltime/(double) 60), 6));
        
        
        LineDataSet set1 = new LineDataSet(yVals, "时间线");
        set1.setFillColor(Color.RED);

        // Draws the line as dashes 10 long with gaps of 5 and no phase offset.
        set1.enableDashedLine(10f, 5f, 0f);
        set1.setColor(Color.rgb(107, 238, 198));
        set1.setCircleColor(Color.rgb(107, 238, 198));
        set1.setLineWidth(3f);
        set1.setCircleSize(6f);
        set1.setFillAlpha(65);
        set1.setFillColor(Color.rgb(107, 238, 198));

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(labels, dataSets);
        // This only hands the data over; init starts animateX afterwards, and that redraws the
        // chart.
        lChart.setData(data);
	}
	public void init(){
		 username = (TextView) findViewById(R.id.tv_name);
		 DbUtils dbUtils = DbUtils.create(this);
	        try {
	            CalmeraUserInfo user = dbUtils.findFirst(Selector
	                    .from(CalmeraUserInfo.class));
	            // An empty username falls back to the stored phone number. A DbException is only
	            // printed, and the name view keeps whatever the layout gave it.
	            if(user.getUsername().equals("")){
	            	username.setText(user.getPhone());
	            }else {
					username.setText(user.getUsername());
				}
	           
	        } catch (DbException e) {
	            e.printStackTrace();
	        }
	        
	        mChart = (PieChart) findViewById(R.id.chart1);
	        mChart.setHoleColor(Color.rgb(235, 235, 235));

	        mChart.setHoleRadius(60f);

	        mChart.setDescription("");
     		mChart.setDrawYValues(true);
	        mChart.setDrawCenterText(true);

	        mChart.setDrawHoleEnabled(true);

	        mChart.setRotationAngle(0);

	        // draws the corresponding description value into the slice
	        mChart.setDrawXValues(true);

	        // enable rotation of the chart by touch
	        mChart.setRotationEnabled(true);

	        // display percentage values
	         mChart.setUsePercentValues(true);

	        mChart.setCenterText("让学习更有趣");

	        // The data is set before animateXY, so the 1.5 s animation on both axes plays over the
	        // filled chart.
	        setData( 3,100);
	        mChart.animateXY(1500, 1500);


	        Legend l = mChart.getLegend();
	        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
	        l.setXEntrySpace(7f);
	        l.setYEntrySpace(5f);
	        
	        
	        //lineChart
	        lChart=(LineChart) findViewById(R.id.chart2);
	        lChart.setUnit("分钟");
	        
	        // The y-axis starts at zero, so days with no practice sit on the baseline rather than
	        // at an auto-scaled minimum.
	        lChart.setStartAtZero(true);
			lChart.setDrawYValues(false);
			lChart.setBorderPositions(new BarLineChartBase.BorderPosition[]{ BarLineChartBase.BorderPosition.BOTTOM });
			 lChart.setDescription("");
		        lChart.setNoDataTextDescription("You need to provide data for the chart.");
		        lChart.setTouchEnabled(true);
		        lChart.setHighlightIndicatorEnabled(false);
		        lChart.setDrawYValues(false);
		        lChart.setDescription("明天，去超越");
		        lChart.setDrawVerticalGrid(false);
		        lChart.setDrawGridBackground(false);
		// Must come after setData, since today's point is read from totaltime.
		setData2(7, 300f);

			lChart.animateX(3500);
       
	        Legend li = lChart.getLegend();
	        li.setForm(Legend.LegendForm.LINE);
	        
	        changeuserButton =(ImageButton)findViewById(R.id.im_changeuser);
	        changeuserButton.setOnClickListener(this);
	        
	        tvTotalTime =(TextView)findViewById(R.id.tv_total_time);
	        // totaltime is treated as seconds here. Below 60 it is shown as is; otherwise it is
	        // split into minutes and the remainder, so 135 gives "2分15秒".
	        if(totaltime<60){
	        	tvTotalTime.setText(totaltime+"秒");
	        }else {
				tvTotalTime.setText(totaltime/60+"分"+totaltime%60+"秒");
			}
	}

	@Override
	public void onClick(View v) {
		Intent it;
	     switch (v.getId()) {
	    	        // Reopens the login screen with "change" under "type" and without CLEAR_TOP,
	    	        // so this profile screen stays beneath it in the back stack.
	    	        case R.id.im_changeuser:
	    	            it = new Intent(this, CalmeraLoginActivity.class);
	    	            it.putExtra("type", "change");
	    	            startActivity(it);
	    	            break;
	     }
	}


}
