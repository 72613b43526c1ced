package events

import androidx.lifecycle.ViewModel

/** View model of ErrorActivity (ViewModelFactory's last kind). */
open class EventsViewModel : ViewModel()
