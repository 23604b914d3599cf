/*
 * Draws a five-sided radar chart: a gradient-filled polygon from fillValues, with a dashed outline
 * polygon from dataValues on top. Each value is divided by maxValue (5), which places its vertex
 * between the centre and the full radius. Vertex 0 points straight up and the others follow every
 * 72 degrees clockwise on screen. onSizeChanged sets the radius and centre before drawing. The
 * setters replace the value lists but do not request a redraw themselves.
 */
package com.ixtetix.flashloan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;

public class RadarView extends View {

/**
 * Circumradius in pixels, set in onSizeChanged so the pentagon fits the view.
 */
private float radius;
	// 雷达图的中心点（x, y）存储
	private int centerX, centerY;
	// 文字画笔
	private Paint textPaint;
	// 基础画笔
	private Paint basePaint;
	//绘制面积画笔
	private Paint areaPaint;
	//绘制虚线多边形画笔
	private Paint gridPaint;
	//dp
 private float density = 2;	
	// 多边形数量(也是多边形边数）
 private int sides = 5;
 /**
  * One fifth of a turn, matching sides = 5; the two must agree for the vertices to be spread
  * evenly.
  */
 private double angleStep = Math.toRadians(72);
	// 各个点雷达数据
 private ArrayList<Float> dataValues = new ArrayList<Float>();
 /**
  * Values for the filled shape; init seeds five 1.5s, which draw a pentagon at 1.5 / 5 = 30% of
  * the radius until setFillValues replaces them.
  */
 private ArrayList<Float> fillValues = new ArrayList<Float>();
	 // 最大的雷达数据
 private float maxValue = 5;
	// 起始角度
 private float startAngle = (float) Math.PI / 2;

	
	public RadarView(Context context) {
		super(context);
		init(context);
	}


	public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 计算dp
  DisplayMetrics dm = context.getResources().getDisplayMetrics();
  // The screen's pixels per dp replace the default of 2 and size the dash pattern.
  density = dm.density;
  // 设置填充数据
 		this.fillValues.add(1.5f);
 		this.fillValues.add(1.5f);
 		this.fillValues.add(1.5f);
 		this.fillValues.add(1.5f);
 		this.fillValues.add(1.5f);
  
  // 无锯齿
  basePaint = new Paint();
  basePaint.setAntiAlias(true);
  basePaint.setColor(Color.GRAY);
  basePaint.setStyle(Paint.Style.FILL);
  
  areaPaint = new Paint();
  areaPaint.setAntiAlias(true);
  areaPaint.setColor(Color.parseColor("#01d79f"));
  areaPaint.setAlpha(155);
  areaPaint.setStyle(Paint.Style.FILL);
  
  gridPaint = new Paint();
  gridPaint.setAntiAlias(true);
  gridPaint.setColor(Color.parseColor("#3a4a5a"));
  gridPaint.setStyle(Paint.Style.STROKE);
  gridPaint.setStrokeWidth(1);
  // Dashes of 1.5 dp with 2.5 dp gaps; at density 2 that is 3 px on and 5 px off.
  DashPathEffect effect = new DashPathEffect(new float[]{1.5f*density,
   2.5f*density}, 0);
  gridPaint.setPathEffect(effect);
  
		// 设置字体样式
  textPaint = new Paint();
  textPaint.setTextSize(14);//设置字体大小
  textPaint.setStyle(Paint.Style.FILL);
  textPaint.setColor(Color.BLACK);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		// A regular pentagon with one vertex up is radius * (1 + cos 36°) tall, so dividing the
		// smaller side by that factor makes it fit. Example: w = h = 400 gives 400 / 1.809 ≈ 221.
		int pr = (int) (Math.min(h, w) / (1 + Math.cos(Math.PI / sides)));
		radius = pr;
		// 手动确定雷达图中心位置
		centerX = w / 2 + 1;
		// Puts the top vertex 3 px below the view's top edge.
		centerY = pr + 3;

		postInvalidate();

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The fill is drawn first and the dashed outline second, so the outline stays visible on
		// top.
		drawPolygon(canvas,areaPaint,true,fillValues);
	 drawPolygon(canvas, gridPaint,false,dataValues);
	 
	}


	private void drawPolygon(Canvas canvas, Paint paint, boolean isAreaLYGradient, ArrayList<Float> dataValues) {
		// A non-empty list must hold at least sides values, since get(i) is read for each vertex;
		// an empty list draws nothing.
		if(dataValues.size()>0){
			Path path = new Path();
			float[] ptrsX = new float[sides];
			float[] ptrsY = new float[sides];
			// 遍历计算每一个定点的位置
   			for (int i = 0; i < sides; i++) {
				double proportion = dataValues.get(i)/maxValue;

				// The angle starts at -90°, which is straight up on the y-down canvas. Example: i
				// = 1 is -18°, so radius 221 and value 5 put the vertex 210 px right of and 68 px
				// above the centre.
				ptrsX[i] = (float) (centerX + radius * Math.cos(angleStep * i - startAngle)* proportion);
				ptrsY[i] = (float) (centerY + radius * Math.sin(angleStep * i - startAngle)* proportion);
			}
			for(int i=0;i<sides;i++){

				if(i==0){
					// Vertex 0 is at cos(-90°) = 0 from the centre, so centerX is its x
					// coordinate.
					path.moveTo(centerX, ptrsY[i]);
				}else {
					path.lineTo(ptrsX[i], ptrsY[i]);
				}
				if(i==(sides -1)){
					path.lineTo(ptrsX[0],ptrsY[0]);
				}
			}
		// The gradient comes from outer vertex coordinates and is set on areaPaint, the paint the
		// fill pass uses.
		if(isAreaLYGradient) {
			float x1 = Math.max(ptrsX[3], ptrsX[4]);
			float x2 = Math.max(ptrsX[1], ptrsX[2]);
			float y1 = Math.max(Math.max(ptrsY[1], ptrsY[4]), ptrsY[0]);
			float y2 = Math.max(ptrsY[2], ptrsY[3]);
			LinearGradient lyG = new LinearGradient(x2,x1,y1,y2,Color.parseColor("#40f0c2"),Color.parseColor("#01d79f"),Shader.TileMode.CLAMP);
			areaPaint.setShader(lyG);
		}
			canvas.drawPath(path, paint);
		}

	}
	/**
	 * Keeps the caller's list itself, not a copy, so clearData empties the caller's list too.
	 */
	public void setOutlineValues(ArrayList<Float> dataValues){
		 this.dataValues = dataValues;
	}
	/**
	 * Copies into the existing list, so later changes to the argument do not change the chart.
	 */
	public void setFillValues(ArrayList<Float> dataValues){
		this.fillValues.clear();
		this.fillValues.addAll(dataValues);
	}
	public void clearData(){
		this.dataValues.clear();
	}
}
