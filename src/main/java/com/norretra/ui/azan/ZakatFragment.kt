/*
 * Computes zakat for cash, gold and silver live in a bottom sheet as the user types. Every input
 * field has a TextWatcher whose onTextChanged rewrites one result TextView. The cash amount and
 * the rate feed computeMoneyZakat, the four karat weights feed computeGoldZakat, and the silver
 * weight is handled inline. All arithmetic uses BigDecimal built from strings, empty fields count
 * as zero, and any parse failure is caught and shown as " = error" instead of crashing. After
 * wiring the listeners, onCreateView runs the cash and gold computations once so those results
 * appear before the first edit.
 */
package com.norretra.ui.azan

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norretra.R
import java.math.BigDecimal

class ZakatFragment : BottomSheetDialogFragment()
{
    /**
     * Each non-empty weight is first scaled to 2.5%, then converted by its karat factor; the 24K
     * amount is added without a factor. The sum is shown only when it exceeds 2.125, which is 85 ×
     * 0.025, so the check amounts to the weighted total exceeding 85. Example: 100 g of 24K gives
     * 100 × 0.025 = 2.500, above 2.125, so the text becomes " = 2.500 g 24K Gold". 100 g of 18K
     * gives 2.5 × 0.75 = 1.875, so the text is " = 0 g nb".
     */
    private fun computeGoldZakat(resultText: TextView, goldValue18: String?, goldValue21: String?, goldValue22: String?, goldValue24: String?)
    {
        try
        {
            // The per-karat values start at zero so empty fields add nothing to the total.
            var goldBasedValue = BigDecimal.valueOf(0)
            var goldBasedValue18 = BigDecimal.valueOf(0)
            var goldBasedValue21 = BigDecimal.valueOf(0)
            var goldBasedValue22 = BigDecimal.valueOf(0)
            var goldBasedValue24 = BigDecimal.valueOf(0)
            if (goldValue18 != null && goldValue18.isNotEmpty())
            {
                // The factor is built from the string "0.025" so BigDecimal holds exactly 0.025
                // rather than the binary expansion of the double.
                goldBasedValue18 = BigDecimal(goldValue18).multiply(
                BigDecimal(0.025.toString())
                )
            }
            if (goldValue21 != null && goldValue21.isNotEmpty())
            {
                goldBasedValue21 = BigDecimal(goldValue21).multiply(
                BigDecimal(0.025.toString())
                )
            }
            if (goldValue22 != null && goldValue22.isNotEmpty())
            {
                goldBasedValue22 = BigDecimal(goldValue22).multiply(
                BigDecimal(0.025.toString())
                )
            }
            if (goldValue24 != null && goldValue24.isNotEmpty())
            {
                goldBasedValue24 = BigDecimal(goldValue24).multiply(
                BigDecimal(0.025.toString())
                )
            }
            goldBasedValue18 = goldBasedValue18.multiply(
            BigDecimal(0.75.toString())
            ) // 18 karat pure gold rate
            goldBasedValue21 = goldBasedValue21.multiply(
            BigDecimal(0.875.toString())
            ) // 21 karat pure gold rate
            goldBasedValue = goldBasedValue18.add(goldBasedValue21)
            goldBasedValue22 = goldBasedValue22.multiply(
            BigDecimal(0.916.toString())
            ) // 22 karat pure gold rate
            goldBasedValue = goldBasedValue.add(goldBasedValue22)
            goldBasedValue = goldBasedValue.add(goldBasedValue24)
            if (goldBasedValue.compareTo(
                BigDecimal(2.125.toString())
                ) > 0
            ) resultText.text = " = $goldBasedValue g 24K Gold"
            else resultText.text = " = 0 g nb"
        } catch (ignore: Exception)
        {
            // BigDecimal throws NumberFormatException for partial input such as "." or "-", which
            // lands here.
            resultText.text = " = error"
        }
    }

    /**
     * The threshold is goldValue × 85, and 2.5% of the cash amount is shown only when that amount
     * is strictly above it. Example: cash 10000 with a rate of 50 gives a threshold of 4250, so
     * the text is " = 250.000". An empty rate leaves the threshold at zero, so any positive amount
     * qualifies. An empty amount yields " = 0".
     */
    private fun computeMoneyZakat(resultText: TextView, moneyValue: String?, goldValue: String?)
    {
        try
        {
            var moneyBasedValue = BigDecimal.valueOf(0)
            var goldBasedValue = BigDecimal.valueOf(0)
            if (moneyValue != null && moneyValue.isNotEmpty())
            {
                moneyBasedValue = BigDecimal(moneyValue)
            }
            if (goldValue != null && goldValue.isNotEmpty())
            {
                goldBasedValue = BigDecimal(goldValue).multiply(
                BigDecimal.valueOf(85)
                )
            }
            // compareTo compares by value regardless of scale, so 100 and 100.00 count as equal;
            // an equal amount falls to " = 0".
            if (moneyBasedValue.compareTo(goldBasedValue) > 0)
            {
                moneyBasedValue = moneyBasedValue.multiply(
                BigDecimal(0.025.toString())
                )
                resultText.text = " = $moneyBasedValue"
            } else
            {
                resultText.text = " = 0"
            }
        } catch (ignore: Exception)
        {
            resultText.text = " = error"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View?
    {
        val view = inflater.inflate(R.layout.fragment_zakat, container, false)

        // inputs from user
        val rateOfCurrency = view.findViewById<EditText>(R.id.e1)
        val currencyValue = view.findViewById<EditText>(R.id.d1)
        val gold18kValue = view.findViewById<EditText>(R.id.N0)
        val gold21kValue = view.findViewById<EditText>(R.id.O0)
        val gold22kValue = view.findViewById<EditText>(R.id.P0)
        val gold24kValue = view.findViewById<EditText>(R.id.Q0)
        val silverValue = view.findViewById<EditText>(R.id.C1)

        // results from computation
        val moneyResultText = view.findViewById<TextView>(R.id.f1)
        val goldResultText = view.findViewById<TextView>(R.id.R0)
        val silverResultText = view.findViewById<TextView>(R.id.D1)

        // event listener
        currencyValue.addTextChangedListener(object : TextWatcher
        {
            override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int)
            {
            }

            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int)
            {
                // Rereads both fields instead of using cs, and passes the rate field as goldValue,
                // so it sets the threshold while the cash field is the amount.
                computeMoneyZakat(
                    moneyResultText,
                    currencyValue.text.toString(),
                    rateOfCurrency.text.toString()
                )
            }

            override fun afterTextChanged(arg0: Editable?)
            {
            }
        })
        // Same recomputation as the amount watcher, so a change to the rate also refreshes the
        // cash result.
        rateOfCurrency.addTextChangedListener(object : TextWatcher
        {
            override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int)
            {
            }

            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int)
            {
                computeMoneyZakat(
                    moneyResultText,
                    currencyValue.text.toString(),
                    rateOfCurrency.text.toString()
                )
            }

            override fun afterTextChanged(arg0: Editable?)
            {
            }
        })
        gold18kValue.addTextChangedListener(object : TextWatcher
        {
            override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int)
            {
            }

            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int)
            {
                // Each of the four karat watchers passes all four current weights, so the gold
                // result reflects the whole set no matter which field changed.
                computeGoldZakat(
                    goldResultText,
                    gold18kValue.text.toString(),
                    gold21kValue.text.toString(),
                    gold22kValue.text.toString(),
                    gold24kValue.text.toString()
                )
            }

            override fun afterTextChanged(arg0: Editable?)
            {
            }
        })
        gold21kValue.addTextChangedListener(object : TextWatcher
        {
            override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int)
            {
            }

            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int)
            {
                computeGoldZakat(
                    goldResultText,
                    gold18kValue.text.toString(),
                    gold21kValue.text.toString(),
                    gold22kValue.text.toString(),
                    gold24kValue.text.toString()
                )
            }

            override fun afterTextChanged(arg0: Editable?)
            {
            }
        })
        gold22kValue.addTextChangedListener(object : TextWatcher
        {
            override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int)
            {
            }

            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int)
            {
                computeGoldZakat(
                    goldResultText,
                    gold18kValue.text.toString(),
                    gold21kValue.text.toString(),
                    gold22kValue.text.toString(),
                    gold24kValue.text.toString()
                )
            }

            override fun afterTextChanged(arg0: Editable?)
            {
            }
        })
        gold24kValue.addTextChangedListener(object : TextWatcher
        {
            override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int)
            {
            }

            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int)
            {
                computeGoldZakat(
                    goldResultText,
                    gold18kValue.text.toString(),
                    gold21kValue.text.toString(),
                    gold22kValue.text.toString(),
                    gold24kValue.text.toString()
                )
            }

            override fun afterTextChanged(arg0: Editable?)
            {
            }
        })
        silverValue.addTextChangedListener(object : TextWatcher
        {
            override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int)
            {
            }

            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int)
            {
                try
                {
                    // Unlike the other watchers, this one reads cs, the new text of the silver
                    // field, directly; empty text shows " = 0 g".
                    if (cs != null && cs.isNotEmpty())
                    {
                        var silverZakat = BigDecimal(cs.toString())
                        silverZakat = silverZakat.multiply(BigDecimal(0.025.toString()))
                        // Both sides are scaled by 0.025 before comparing, so the test is
                        // equivalent to the weight exceeding 609. Example: 1000 becomes 25.000,
                        // above the threshold 15.225, giving " = 25.000 gram Silver"; 600 becomes
                        // 15.000 and shows " = 0 g".
                        var silverThreshold = BigDecimal.valueOf(609)
                        silverThreshold = silverThreshold.multiply(
                        BigDecimal(0.025.toString())
                        )
                        if (silverZakat.compareTo(silverThreshold) > 0) silverResultText.text = " = $silverZakat gram Silver"
                        else silverResultText.text = " = 0 g"
                    } else silverResultText.text = " = 0 g"
                } catch (ignore: Exception)
                {
                    // Unparsable silver text, such as a lone ".", is reported here rather than
                    // thrown out of the watcher.
                    silverResultText.text = " = error"
                }
            }

            override fun afterTextChanged(arg0: Editable?)
            {
            }
        })
        // If the fields start empty, this first run shows " = 0" for cash, and the gold call below
        // shows " = 0 g nb".
        computeMoneyZakat(
            moneyResultText, currencyValue.text.toString(), rateOfCurrency.text.toString()
        )
        computeGoldZakat(
            goldResultText,
            gold18kValue.text.toString(),
            gold21kValue.text.toString(),
            gold22kValue.text.toString(),
            gold24kValue.text.toString()
        )
        return view
    }
}
