/*
 * Builds achartengine line charts of questionnaire results stored in the local database. The
 * constructor reads every questionnaire once into a list of dates and three value lists (peak
 * flow, ACT score, quality of life) and builds the renderer. getView copies those lists into
 * arrays for the series chosen by type (0 peak flow, 1 ACT, 2 quality of life, 3 all three) and
 * returns the chart view. The zoom setters and isLessThanOneWeek use the same renderer and
 * questionnaire list, so the constructor must have run first.
 */
package es.lorroto.asthma_info.graphics;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Pair;
import android.view.View;

import es.lorroto.asthma_info.classes.QuestionType1;
import es.lorroto.asthma_info.classes.QuestionType2;
import es.lorroto.asthma_info.helper.DbHelper;
import es.lorroto.asthma_info.helper.FunctionHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartManager extends AbstractDemoChart
{
	/**
	 * prepareDataForRendering adds the same date array to x once for each value array it adds to
	 * y, so x and y stay the same length and order.
	 */
	List<double[]> x;
	List<double[]> y;

	double[] xDates;
	double[] act;
    double[] peak;
    double[] quality;

   

    /**
     * Guid and parsed date of each readable questionnaire, newest first; the three value lists
     * below are filled in the same loop.
     */
    ArrayList<Pair<String,Date>> questionaries;
    ArrayList<Double> PeakFlow ;
    ArrayList<Double> ACT ;
    ArrayList<Double> QualityLife ;


	
	XYMultipleSeriesRenderer renderer;
	String[] titles;
	
	public ChartManager(Context ctx, int type)
	{
		getDataFromDb(ctx);
		int[] colors = getColors(type);
	    PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.DIAMOND, PointStyle.TRIANGLE, PointStyle.SQUARE };
		
	    renderer = buildRenderer(colors, styles);
	    
	}
	
	/**
	 * Rows come newest first, since fetchAllQuestionary sorts by date descending. Answers are
	 * looked up by questionary guid: question 1 is peak flow, 2 to 6 make up ACT, 10 is quality
	 * of life.
	 */
	private void getDataFromDb(Context ctx)
	{
		DbHelper dbHelper = new DbHelper(ctx);
		
    	dbHelper.open();
    	Cursor c = dbHelper.fetchAllQuestionary();
    	questionaries = new ArrayList<Pair<String,Date>>();
        PeakFlow = new ArrayList<Double>();
        ACT = new ArrayList<Double>();
        QualityLife = new ArrayList<Double>();
    	while(c.moveToNext())
    	{
    		
    		// A new formatter is made for each row. The stored date text must match
    		// FunctionHelper.TIMEJFORMAT, otherwise parse throws and the catch below skips the
    		// whole row.
    		SimpleDateFormat sdf = new SimpleDateFormat(FunctionHelper.TIMEJFORMAT);
            Date date;
            try
            {
                date = sdf.parse(c.getString(2));
                // The date is kept even when an answer below is missing; each value list grows
                // only when its own answer exists.
                questionaries.add(new Pair<String,Date>(c.getString(1), date));
                Cursor peakFlowAnswer = dbHelper.fetchAnswersByGuidAndQuestion(1, c.getString(1));
                Cursor actAnswers = dbHelper.fetchAnswersByGuidAndQuestion(new int[]{2,3,4,5,6}, c.getString(1));
                Cursor qualityAnswer = dbHelper.fetchAnswersByGuidAndQuestion(10, c.getString(1));
                double val;
                // Only the first peak flow answer is read; column 3 is the answer text.
                if(peakFlowAnswer.moveToNext())
                {
                    QuestionType1 peak = new QuestionType1(peakFlowAnswer.getString(3));
                    val = peak.GetValue();
                    PeakFlow.add(val);
                }

                val = 0;

                // Each ACT answer adds points by its index: 0 gives 3, 1 gives 2, 2 gives 5, 3
                // gives 1, 4 gives 3, and any other value adds nothing. For example, indexes 2, 0,
                // 1, 3, 4 sum to 5+3+2+1+3 = 14.
                while(actAnswers.moveToNext())
                {
                    QuestionType2 act = new QuestionType2(actAnswers.getString(3));
                    switch(act.GetValue())
                    {

                        case 0:
                            val+=3;
                            break;
                        case 1:
                            val+=2;
                            break;
                        case 2:
                            val+=5;
                            break;
                        case 3:
                            val+=1;
                            break;
                        case 4:
                            val+=3;
                            break;
                    }
                }
                // The sum is stored only when at least one of questions 2 to 6 was answered, so a
                // questionnaire without them adds no ACT entry rather than a zero.
                if(actAnswers.getCount()>0)
                {
                    ACT.add(val);
                }

                val = 0;

                if(qualityAnswer.moveToNext())
                {
                    QuestionType2 qLife = new QuestionType2(qualityAnswer.getString(3));
                    // The answer index is shifted by one, so index 0 plots as 1 and index 9 as 10,
                    // inside the 0 to 10 y range of chart type 2.
                    val+=qLife.GetValue()+1;
                    QualityLife.add(val);
                }

                peakFlowAnswer.close();
                actAnswers.close();
                qualityAnswer.close();

            }
            catch (Exception e)
            {
                // questionaries that cannot be read are skipped
            }
    	}
         c.close();
    	 dbHelper.close();
	}
	
	@Override
	public String getName() 
	{
		return "";
	}
	
	@Override
	public String getDesc() 
	{
		return "";
	}
	
	@Override
	public View getView(Context context, int type) 
	{
		
		titles = getTitles(type, context);
		
		prepareDataForRendering(type);
		
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) 
	    {
	        ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
	    }
		
		double ymin = 0;
		double ymax = 100;
		
		// Fixed y range per chart type. The combined type 3 uses 0 to 100 because peak flow is
		// divided by ten for it, and any other type keeps the 0 to 100 default.
		switch(type)
		{
		case 0: ymin = 1; ymax = 999; break;
		case 1: ymin = 5; ymax = 25; break;
		case 2: ymin = 0; ymax = 10; break;
		case 3: ymin = 0; ymax = 100; break;
		}
		
		
		setChartSettings(renderer, "", "", "", 0, 100, ymin, ymax, Color.BLACK, Color.BLACK);
		// No automatic x labels are drawn; the only x labels are the dates added below at each
		// questionnaire's timestamp.
		renderer.setXLabels(0);
	    renderer.setYLabels(10);
	    
	    
	    
	    SimpleDateFormat sdf = new SimpleDateFormat(FunctionHelper.TIMESFORMATSHORT);
	    
	    for(int i = 0; i < xDates.length; i++)
	    {
	    	Date date = new Date((long)xDates[i]);
	    	renderer.addXTextLabel(xDates[i], sdf.format(date));
	    }
	    
	    renderer.setShowGrid(true);
	    renderer.setXLabelsAlign(Paint.Align.LEFT);
	    renderer.setYLabelsAlign(Paint.Align.RIGHT);
	    renderer.setXLabelsAngle(45);
	    
	    renderer.setZoomButtonsVisible(false);
	    // Zoom and pan act horizontally only, so the y range chosen above stays fixed.
	    renderer.setZoomEnabled(true, false);   
	    renderer.setPanEnabled(true, false);
	    
	    renderer.setApplyBackgroundColor(true);
	    renderer.setBackgroundColor(Color.WHITE);
	    renderer.setMarginsColor(Color.WHITE);
	    
	    
	    return ChartFactory.getLineChartView(context, buildDataset(titles, x, y), renderer);
	}



	
	/**
	 * Window from five days ago to two days ahead: the calendar moves +2 days, then -7. Axis
	 * values are milliseconds, the same unit as xDates.
	 */
	public void setZoom_ifLessThanOneWeek()
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 2);
		Date now = cal.getTime();
		cal.add(Calendar.DATE, -7);
		Date init = cal.getTime();
		
		renderer.setXAxisMin(init.getTime());
		renderer.setXAxisMax(now.getTime());
		
	}
	
	/**
	 * Eight-day window ending tomorrow: +1 day, then -8, so the start is seven days before now.
	 */
	public void setZoom1W()
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		Date now = cal.getTime();
		cal.add(Calendar.DATE, -8);
		Date init = cal.getTime();
		
		renderer.setXAxisMin(init.getTime());
		renderer.setXAxisMax(now.getTime());
		
	}

	/**
	 * Months count as 30 days: +1, then -91, puts the start 90 days before now, with tomorrow as
	 * the end. The year variants below use 365 days per year in the same way.
	 */
	public void setZoom3M()
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		Date now = cal.getTime();
		cal.add(Calendar.DATE, -1 - (30 * 3));
		Date init = cal.getTime();
		
		renderer.setXAxisMin(init.getTime());
		renderer.setXAxisMax(now.getTime());
		
	}

	public void setZoom6M()
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		Date now = cal.getTime();
		cal.add(Calendar.DATE, -1 - (30 * 6));
		Date init = cal.getTime();
		
		renderer.setXAxisMin(init.getTime());
		renderer.setXAxisMax(now.getTime());
		
	}

	public void setZoom1J()
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		Date now = cal.getTime();
		cal.add(Calendar.DATE, -1 - (365));
		Date init = cal.getTime();
		
		renderer.setXAxisMin(init.getTime());
		renderer.setXAxisMax(now.getTime());
		
	}	
	
	public void setZoom2J()
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		Date now = cal.getTime();
		cal.add(Calendar.DATE, -1 - (365 * 2));
		Date init = cal.getTime();
		
		renderer.setXAxisMin(init.getTime());
		renderer.setXAxisMax(now.getTime());
		
	}

	public void setZoom5J()
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		Date now = cal.getTime();
		cal.add(Calendar.DATE, -1 - (365 * 5));
		Date init = cal.getTime();
		
		renderer.setXAxisMin(init.getTime());
		renderer.setXAxisMax(now.getTime());
		
	}

	/**
	 * Copies the lists into fresh arrays by questionnaire index and chooses the series. For type 3
	 * a peak flow of 450 becomes 45, so it fits the 0 to 100 range. The loop reads every value
	 * list at index i, so it relies on each list having one entry per questionnaire.
	 */
	private void prepareDataForRendering(int type)
	{
		
		x = new ArrayList<double[]>();
	    y = new ArrayList<double[]>();
	    
		xDates = new double[questionaries.size()];
		act = new double[questionaries.size()];
        peak = new double[questionaries.size()];
        quality = new double[questionaries.size()];
		
        for(int i = 0; i< questionaries.size(); i++ )
        {
        	xDates[i] = questionaries.get(i).second.getTime();
            // the combined chart shows the peak flow scaled down to fit the other series
            if(type == 3)
                peak[i] =   PeakFlow.get(i) / 10;
            else
                peak[i] =   PeakFlow.get(i);

            act[i] =  ACT.get(i);
            quality[i] = QualityLife.get(i);
        }
        

        
        // Series are added in the order peak flow, ACT, quality of life; achartengine pairs each
        // series with a renderer by position.
        if(type == 0 || type == 3) //PeakFlow
        {
        	x.add(xDates);
        	y.add(peak);
        }
        if(type == 1 || type == 3) //ACT
        {
        	x.add(xDates);
        	y.add(act);
        }
        if(type == 2 || type == 3) //QualityLife
        {
        	x.add(xDates);
        	y.add(quality);
        }

	}

	
	/**
	 * Questionnaires are sorted newest first, so index 0 is the latest and the last index is the
	 * earliest. The result is true when the latest is less than a week after the earliest, for
	 * example for entries three days apart. An empty or unloaded list also counts as less than a
	 * week.
	 */
	public boolean isLessThanOneWeek()
	{
		boolean isLessThanOneWeek = false;
		
		if(questionaries != null && questionaries.size()>0)
		{
		
			Pair<String,Date> start = questionaries.get(0);
			Pair<String,Date> end = questionaries.get(questionaries.size()-1);
			
			long startTimeMillis = start.second.getTime();
			long endTimeMillis = end.second.getTime();
			// 604800000 fits in an int, so the int multiplication does not overflow before it is
			// widened to long.
			long oneWeekMillis = 1000*60*60*24*7;  //miliseconds in a week
			
			
			if(startTimeMillis < endTimeMillis + oneWeekMillis)
			{
				isLessThanOneWeek = true;
			}
		}
		else
		{
			isLessThanOneWeek = true;
		}
		
		return isLessThanOneWeek;
	
	}
	
}
