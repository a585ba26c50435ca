/*
 * Builds a dialog in which the user sets, for each column of the current query, a row number and a
 * percentage width, with the widths of columns that share a row kept at a total of 100. show()
 * first fetches the column names on a worker thread into the shared array from. It then builds one
 * entry per column other than ID: a label, a percentage text, a row button and a 0–100 seek bar,
 * and it stores the button, text and bar back into that column's FieldSettings. Seek-bar moves go
 * through ChangeFieldWeight and row-button clicks go through openIntDialog, and both read and
 * write those same FieldSettings objects held by viewSettings. show() must run before either
 * handler, because they depend on mContext, viewSettings and from.
 */
package com.minono.ru.sharedcode.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.minono.ru.sharedcode.FieldSettings;
import com.minono.ru.sharedcode.GlobalSetting;
import com.minono.ru.sharedcode.Interfaces.IBackHome;
import com.minono.ru.sharedcode.Interfaces.IToast;
import com.minono.ru.sharedcode.R;
import com.minono.ru.sharedcode.SQLObject;
import com.minono.ru.sharedcode.ViewSettings;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FieldsPositionDialog extends AppCompatActivity implements IToast
{
	@SuppressWarnings("unused")
	public void ShowToast(final String toast)
	{
		// Posts the toast to the UI thread, because the worker thread in show() may reach this
		// method through the IToast cast on mContext.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(FieldsPositionDialog.this, toast, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Context passed to show(); the dialogs, the picker and the IToast/IBackHome callbacks all use
	 * it instead of this activity.
	 */
	private Context mContext;

	/**
	 * Opens a 1–100 picker preset to the field's current row. On accept it writes the row into the
	 * field's FieldSettings, relabels the button that show() stored there, and saves that one
	 * field straight away. Weights are not rebalanced here, so a field moved to another row keeps
	 * its old percentage until a seek bar on that row is moved.
	 */
	private void openIntDialog(final String sFieldName)
	{
		final NumberPicker numberPicker = new NumberPicker(mContext);
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(100);
		numberPicker.setValue(viewSettings.getFieldSettings(sFieldName).iFieldNumLevel);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setTitle("Установка значения");

		alertDialogBuilder.setMessage("");

		alertDialogBuilder
				.setPositiveButton("Принять", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						FieldSettings fs = viewSettings.getFieldSettings(sFieldName);
						fs.iFieldNumLevel = numberPicker.getValue();
						fs.btn.setText("ряд " + String.valueOf(fs.iFieldNumLevel));
						viewSettings.FieldSettingsSave(fs, true);
					}
				});

		alertDialogBuilder.setNegativeButton("Отменить",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});

		alertDialogBuilder.setView(numberPicker);
		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * Rebalances the weights of every field on the same row as sFieldName so that they total 100,
	 * and updates each field's seek bar and percentage label. Fields are matched by iFieldNumLevel
	 * and kept in the column order of from, and that order decides which neighbour absorbs the
	 * difference.
	 */
	private void ChangeFieldWeight(String sFieldName, int iFieldWeight)
	{
		List<FieldSettings> lFSL = new ArrayList<>();

		int iFieldNumLevel = viewSettings.getFieldSettings(sFieldName).iFieldNumLevel;

		for (int i = 0; i < from.length; i++)
		{
			if (!from[i].equals("ID"))
			{
				FieldSettings fs = viewSettings.getFieldSettings(from[i]);
				if (iFieldNumLevel == fs.iFieldNumLevel)
					lFSL.add(fs);
			}
		}

		// A field alone on its row always gets 100%, and its bar is set back to 100 so that the
		// user's drag is undone.
		if (lFSL.size() <= 1)
		{
			/*
			* Поле стоит на отдельном ряду
			*/
			FieldSettings fs = viewSettings.getFieldSettings(sFieldName);
			fs.iFieldWeight = 100;
			fs.sb.setProgress(100);
			fs.tv.setText(String.valueOf(100) + "%");
			fs.tv.invalidate();
			fs.sb.refreshDrawableState();
		} else
		{
			/*
			* Поле стоит в ряду с другими полями
			*/
			int iSum = 0;
			// Index of the dragged field within lFSL; the redistribution loop starts just after it
			// and stops when it wraps back to it.
			int iCurrentItem = 0;

			// Stores the dragged field's new weight and sums the weights of the whole row. Only
			// the dragged field's label is updated, because its bar already shows the new value;
			// the other fields' bars and labels are re-synced to their stored weights.
			for (int i = 0; i < lFSL.size(); i++)
			{
				if (!lFSL.get(i).sFieldName.equals("ID"))
				{
					if (lFSL.get(i).sFieldName.equals(sFieldName))
					{
						iCurrentItem = i;
						iSum += iFieldWeight;

						lFSL.get(i).iFieldWeight = iFieldWeight;
						lFSL.get(i).tv.setText(String.valueOf(lFSL.get(i).iFieldWeight) + "%");
						lFSL.get(i).tv.invalidate();
					} else
					{
						iSum += lFSL.get(i).iFieldWeight;

						lFSL.get(i).sb.setProgress(lFSL.get(i).iFieldWeight);
						lFSL.get(i).sb.refreshDrawableState();
						lFSL.get(i).tv.setText(String.valueOf(lFSL.get(i).iFieldWeight) + "%");
						lFSL.get(i).tv.invalidate();
					}
				}
			}

			// Walks the row's other fields in a circle, starting after the dragged one, and gives
			// the first of them the whole deficit or takes the whole excess, clamped to 0–100; a
			// remainder left by clamping passes to the next field. Example: weights 40, 30, 30
			// with the second dragged to 50 sum to 120, so the third drops by 20 to 10; dragging
			// the first to 10 instead sums to 70, and the second rises by 30 to 60.
			if (iSum != 100)
			{
				int i = 0;
				if (iCurrentItem + 1 >= lFSL.size()) i = 0;
				else i = iCurrentItem + 1;

				while (i != iCurrentItem)
				{
					if (lFSL.get(i).sFieldName.equals("ID"))
					{
						if (++i >= lFSL.size()) i = 0;
					} else
					{
						/**
						* Сумма весов меньше 100
		 				*/
						if (iSum < 100)
						{
							int b = 100 - iSum;
							int t = lFSL.get(i).iFieldWeight;
							lFSL.get(i).iFieldWeight += b;
							if (lFSL.get(i).iFieldWeight <= 100)
							{
								lFSL.get(i).sb.setProgress(lFSL.get(i).iFieldWeight);
								lFSL.get(i).sb.refreshDrawableState();
								lFSL.get(i).tv.setText(String.valueOf(lFSL.get(i).iFieldWeight) + "%");
								lFSL.get(i).tv.invalidate();
								iSum = 100;

								break;
							} else
							{
								// Clamped at 100: only 100 - t of the deficit was absorbed, so
								// that much is added to iSum and the loop moves on with the rest.
								b = 100 - t;
								lFSL.get(i).iFieldWeight = 100;
								lFSL.get(i).sb.setProgress(lFSL.get(i).iFieldWeight);
								lFSL.get(i).sb.refreshDrawableState();
								lFSL.get(i).tv.setText(String.valueOf(lFSL.get(i).iFieldWeight) + "%");
								lFSL.get(i).tv.invalidate();
								if (b != 0)
									iSum += b;
								else
								{
									/**
									* В данном поле ничего не менялось 100
									*/
									lFSL.get(i).sb.setProgress(lFSL.get(i).iFieldWeight);
									lFSL.get(i).sb.refreshDrawableState();
									lFSL.get(i).tv.setText(String.valueOf(lFSL.get(i).iFieldWeight) + "%");
									lFSL.get(i).tv.invalidate();
								}
							}
						} else
						{
							/**
							* Сумма весов больше 100
							 */
							int b = iSum - 100;
							int t = lFSL.get(i).iFieldWeight;
							lFSL.get(i).iFieldWeight -= b;
							if (lFSL.get(i).iFieldWeight > 0)
							{
								lFSL.get(i).sb.setProgress(lFSL.get(i).iFieldWeight);
								lFSL.get(i).sb.refreshDrawableState();
								lFSL.get(i).tv.setText(String.valueOf(lFSL.get(i).iFieldWeight) + "%");
								lFSL.get(i).tv.invalidate();
								iSum = 100;
								break;
							} else
							{
								// Clamped at 0: the field gave up its whole old weight t, which is
								// taken off iSum. Example: two fields at 50, with one dragged to
								// 100, sum to 150; the other drops to 0, iSum becomes 100, and the
								// loop ends when the index wraps back to the dragged field.
								b = t;
								lFSL.get(i).iFieldWeight = 0;
								lFSL.get(i).sb.setProgress(lFSL.get(i).iFieldWeight);
								lFSL.get(i).sb.refreshDrawableState();
								lFSL.get(i).tv.setText(String.valueOf(lFSL.get(i).iFieldWeight) + "%");
								lFSL.get(i).tv.invalidate();

								if (b != 0)
									iSum -= b;
								else
								{
									/**
									* В данном поле ничего не менялось 0
									*/
									lFSL.get(i).sb.setProgress(lFSL.get(i).iFieldWeight);
									lFSL.get(i).sb.refreshDrawableState();
									lFSL.get(i).tv.setText(String.valueOf(lFSL.get(i).iFieldWeight) + "%");
									lFSL.get(i).tv.invalidate();
								}
							}
						}

						// Advances with wrap-around; the loop ends at iCurrentItem even if iSum
						// has not reached 100, which happens when every other field gets clamped.
						if (++i >= lFSL.size()) i = 0;
					}
				}
			}
		}
	}

	private String sParentContext = "";
	ViewSettings viewSettings = null;
	/**
	 * Column names from the query in show(); the worker thread writes them, show() reads them
	 * after join, and ChangeFieldWeight reads them to find a row's fields.
	 */
	String[] from;
	/**
	* Счётчик событий начала и окончания перетаскивания ползунка
	*/
	int trackingTouchCount = 0;
	/**
	 * Fetches the column names, builds the per-field editor and shows it; it returns without
	 * showing any dialog when no column names came back.
	 */
	public void show(Context context, String sParentContext, ViewSettings viewSettings, final FieldSettingsDialog.FieldSettingsDialogListener listener, final int ChoosedItem)
	{
		this.mContext = context;
		this.sParentContext = sParentContext;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		this.viewSettings = viewSettings;

		// The column query runs on a separate thread, and show() blocks in join until that thread
		// finishes, so from is set, or left unset, before the entries are built.
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					/**
					* Берем с сервера для конкретной таблицы
					* все его атрибуты (просто выясняем все названия полей)
 					*/
					SQLObject sql = new SQLObject(FieldsPositionDialog.this.viewSettings.getSQL());
					// Drops the WHERE clause and, below, caps the result at two rows, because only
					// the column names are read from the result.
					sql.GetWhere().clear();
					// DataSource 0 takes the key column as id and limits the rows with a leading
					// first clause; any other source exposes the key as _id and appends a limit
					// clause.
					if (GlobalSetting.GetMainQuery(mContext).DataSource() == 0)
					{
						/**
						* Переопределяем список полей
						*/
						sql.SetSQLFields(sql.GetMetaSQLFields("id"));
						/**
						* Ограничиваем выборку
	 					* 2 первыми записями
 					 	*/
						sql.SetPartBeforeFields(" first 2 ");
						from = GlobalSetting.GetMainQuery(mContext).GetActualColumnNames(sql.ToString());
					} else
					{
						/**
						* Для вывода id как _id
						* Переопределяем список полей
						*/
						sql.SetSQLFields(sql.GetMetaSQLFields("_id"));
						/**
						* Ограничиваем выборку
						* 2 первыми записями
		 				*/
						sql.SetPartAfterAll(" limit 2 ");
						from = GlobalSetting.GetMainQuery(mContext).GetActualColumnNames(sql.ToString());
					}
				} catch (SQLException | IOException | ClassNotFoundException e)
				{
					e.printStackTrace();
					// On failure the user is told only if the caller's context implements IToast;
					// the connection is then closed, and the caller is sent home if it implements
					// IBackHome.
					if (IToast.class.isAssignableFrom(mContext.getClass()))
					{
						((IToast) mContext).ShowToast("Нет связи с серверной базой!");
					}
					GlobalSetting.CloseConnection();
					if (IBackHome.class.isAssignableFrom(mContext.getClass()))
						((IBackHome) mContext).BackHome();
				}
			}
		});
		t.start();
		try
		{
			// If the wait is interrupted, from may still be unset, and the null check below then
			// ends show().
			t.join();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		// Список полей не получен
		if (from == null)
			return;

		int i = 0;
		while(i < from.length)
		{
			if (!from[i].equals("ID"))
			{
				final FieldSettings fs = this.viewSettings.getFieldSettings(from[i]);

				LinearLayout footer = new LinearLayout(context);
				footer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				footer.setOrientation(LinearLayout.VERTICAL);

				// The column name is stored on the outer layout of the entry; the button and the
				// seek bar sit two levels below it and read it through getParent().getParent() to
				// know which field they edit.
				footer.setTag(from[i]);
				LinearLayout linLayH = new LinearLayout(context);
				linLayH.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				linLayH.setOrientation(LinearLayout.HORIZONTAL);
				TextView tv0 = new TextView(context);
				tv0.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.8f));
				tv0.setText(from[i]);
				tv0.setGravity(Gravity.CENTER);
				linLayH.addView(tv0);

				/*SeekBar*/
				LinearLayout linLayS = new LinearLayout(context);
				linLayS.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				linLayS.setOrientation(LinearLayout.HORIZONTAL);
				Button btn = new Button(context);
				btn.setText("ряд " + String.valueOf(fs.iFieldNumLevel));
				// The button, label and bar are kept on the FieldSettings so that
				// ChangeFieldWeight and openIntDialog can update them later.
				fs.btn = btn;
				TextView tv1 = new TextView(context);
				tv1.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.2f));
				tv1.setText(String.valueOf(fs.iFieldWeight) + "%");
				fs.tv = tv1;
				linLayH.addView(tv1);
				btn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						openIntDialog((String) ((LinearLayout)v.getParent().getParent()).getTag());
					}
				});
				SeekBar sb = new SeekBar(context);
				sb.setMax(0);
				sb.setMax(100);
				sb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				sb.setProgress(fs.iFieldWeight);
				sb.refreshDrawableState();
				fs.sb = sb;

				sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						// Only user drags trigger a rebalance; setProgress calls made by
						// ChangeFieldWeight report fromUser as false, so they do not recurse into
						// it.
						if (fromUser)
						{
							ChangeFieldWeight((String)((LinearLayout)seekBar.getParent().getParent()).getTag(), progress);
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar)
					{
						trackingTouchCount++;
					}

					public void onStopTrackingTouch(SeekBar seekBar)
					{
						trackingTouchCount++;
					}
				});

				linLayS.addView(btn);
				linLayS.addView(sb);

				footer.addView(linLayH);
				footer.addView(linLayS);
				linLayout.addView(footer);

				i += 1;
			} else i++;
		}
		ScrollView ll = new ScrollView(mContext);
		ll.addView(linLayout);
		builder.setView(ll);
		// Accept saves every field's settings and passes viewSettings to the listener, together
		// with the ChoosedItem given to show().
		builder.setPositiveButton("Принять", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				FieldsPositionDialog.this.viewSettings.FieldsSettingsSave(true);
				listener.onChosenField(ChoosedItem, FieldsPositionDialog.this.viewSettings);
			}
		});
		builder.setNegativeButton("Отменить", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * Uses the data layout and keeps the screen on while this activity is shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
