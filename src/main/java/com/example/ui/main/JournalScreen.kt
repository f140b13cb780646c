/*
 * Shows one month of daily scores as a seven-column grid under a header that steps between months.
 * The selected month lives in local Compose state. Each change to it restarts an effect that calls
 * JournalViewModel.loadMonthData for that month, and the grid redraws from whatever list
 * monthScores then emits. Each cell takes its colour from statusColor and its number and
 * accessibility label from the score itself.
 */
package com.example.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Month calendar of [DailyScore]s, one coloured cell a day, with previous / next month.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JournalScreen(
    journalViewModel: JournalViewModel,
    isWide: Boolean,
    onOpenSettings: () -> Unit,
    onMenuClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val monthScores by journalViewModel.monthScores.collectAsStateWithLifecycle()
    // Starts at the current date and time; remember keeps this Calendar across recompositions, and
    // only shiftMonth ever replaces it.
    var month by remember { mutableStateOf(Calendar.getInstance()) }
    // Keyed on the Calendar instance, so the load runs on first composition and again after every
    // month change; a run still pending when the key changes is cancelled.
    LaunchedEffect(month) { journalViewModel.loadMonthData(month) }
    // Calendar is mutable, so the clone produces a new instance. Adding to the old instance in
    // place would leave the state holding the same object, and neither recomposition nor the
    // effect above would see a change. Calendar.add carries into the year and clamps the day: from
    // 31 March, -1 gives 28 or 29 February, and from January, -1 gives December of the previous
    // year.
    val shiftMonth = { delta: Int -> month = (month.clone() as Calendar).apply { add(Calendar.MONTH, delta) } }

    Column(modifier) {
        TopAppBar(
            title = { Text("Journal") },
            navigationIcon = { IconButton(onClick = onMenuClick) { Icon(Icons.Filled.Menu, "Menu") } }
        )
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { shiftMonth(-1) }) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Previous month")
            }
            // Shows the full month name and then the four-digit year, in the device's default
            // locale; the formatter is rebuilt on each recomposition.
            Text(
                SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.time),
                Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium
            )
            IconButton(onClick = { shiftMonth(1) }) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Next month")
            }
        }
        LazyVerticalGrid(
            columns = GridCells.Fixed(7),
            modifier = Modifier.padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Draws one cell per element of monthScores, filled row by row from the first column
            // in the order emitted; an empty list draws no cells.
            items(monthScores) { score ->
                Box(
                    Modifier
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .background(statusColor(score.status))
                        .semantics { contentDescription = "${score.date} ${score.status}" },
                    contentAlignment = Alignment.Center
                ) {
                    // For NONE the text colour is left unspecified, so Text falls back to the
                    // style or content colour; every other status draws white on its coloured
                    // cell.
                    Text(
                        score.dayOfMonth.toString(),
                        color = if (score.status == DayStatus.NONE) Color.Unspecified else Color.White
                    )
                }
            }
        }
    }
}

/**
 * The when is an expression over an enum, so it must be exhaustive: a new DayStatus will not
 * compile until it gets a colour here.
 */
private fun statusColor(status: DayStatus): Color = when (status) {
    DayStatus.PERFECT -> Color(0xFF4B6B4E)
    DayStatus.GOOD -> Color(0xFF7FA582)
    DayStatus.LOW -> Color(0xFFB8923F)
    DayStatus.MISSED -> Color(0xFFA8503D)
    DayStatus.NONE -> Color(0xFFDCD5C7)
}
