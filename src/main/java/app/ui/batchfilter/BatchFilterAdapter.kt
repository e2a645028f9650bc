package app.ui.batchfilter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.gca.R

@SuppressLint("UseSparseArrays")
class BatchFilterAdapter : RecyclerView.Adapter<BatchFilterAdapter.BatchViewHolder>() {
    /**
     * Hold the batches data.
     */
    private val batches = mutableListOf<MyBottomSheetDTO>()

    /**
     * Hold the selected batch ids.
     */
    private val selectedBatchIds = hashSetOf<Int>()

    /**
     * Hold the interaction listener.
     */
    private var listener: SelectionListener? = null

    /**
     * Hold whether to show/hide all the items
     */
    private var showAllItems: Boolean = false

    /**
     * Method to create and return a new view holder.
     * */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchViewHolder {
        return BatchViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_payment_filter_batch_item, parent, false)
        )
    }

    /**
     * Method to set the interaction listener.
     * */
    fun setSelectionListener(interaction: SelectionListener) {
        listener = interaction
    }

    /**
     * Method to update the batches data.
     * */
    fun setBatches(data: List<MyBottomSheetDTO>) {
        batches.clear()
        batches.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Method to handle for select all action.
     * */
    fun selectAll() {
        // Only ids of the loaded batches are added, so a later setBatches() call can leave new
        // rows unselected.
        batches.forEach { batch ->
            selectedBatchIds.add(batch.getId())
        }
        updateSelectionState()
        notifyDataSetChanged()
    }


    /**
     * Method to select given batches
     * */
    fun setSelectedIds(selectedBatches: HashSet<Int>){
         // This merges with the current selection rather than replacing it. Ids not in the batch
         // list are dropped later by updateSelectionState().
         selectedBatchIds.addAll(selectedBatches)
        val copyBatches = mutableListOf<MyBottomSheetDTO>()
        copyBatches.addAll(batches)
        copyBatches.forEach {  batch ->
            if (selectedBatchIds.contains(batch.getId())) {
                batch.setIsSelected(true)
            }
            else{
                batch.setIsSelected(false)
            }
        }
        // sortBy is stable, so the second sort keeps this order inside each group: offline batches
        // first, and within each group the selected ones first, since false sorts before true.
        copyBatches.sortBy { !it.isSelected() }
        copyBatches.sortBy {!it.getOfflineBatch() }
        batches.clear()
        batches.addAll(copyBatches)
        setBatches(copyBatches)
        updateSelectionState()
        notifyDataSetChanged()
    }

    /**
     * Method to handle for deselect all action.
     * */
    fun deselectAll() {
        selectedBatchIds.clear()
        updateSelectionState()
        notifyDataSetChanged()
    }

    /**
     * Method to clear for the batch selection action.
     * */
    fun clearSelection(){
        println(" clearBatchIds ")
        selectedBatchIds.clear()
        updateSelectionState()
        notifyDataSetChanged()
    }
    /**
     * This returns the live set, so changes made by the caller change the adapter's selection.
     */
    fun getSelectedIds(): HashSet<Int> {
        return selectedBatchIds
    }

    /**
     * Method to update the selection state and notify the listener.
     * */
    private fun updateSelectionState() {
        // Check if all batches are selected
        var isAllSelected = true
        // This prunes the set to ids present in the current batch list, so the reported count
        // never includes stale ids. An empty list reports all-selected as true.
        selectedBatchIds.retainAll(batches.map { it.getId() }.toSet())
        batches.forEach { batch ->
            if (selectedBatchIds.contains(batch.getId())) {
                selectedBatchIds.add(batch.getId())
            } else {
                isAllSelected = false
                selectedBatchIds.remove(batch.getId())
            }
        }

        println(" isAllSelected $isAllSelected")
        // Notify the listener of the changes
        listener?.onAllSelectedChanged(isAllSelected)
        listener?.onSelectedCountChanged(selectedBatchIds.size)
    }

    /**
     * Method to toggle the `showAllItems` value and update the list visibility.
     */
    fun toggleExpanded() {
        showAllItems = !showAllItems
        notifyDataSetChanged()
    }

    /**
     * Method to retrieve the current showAllItems state.
     */
    fun isExpanded(): Boolean {
        return showAllItems
    }

    /**
     * Method to bind a view-holder at given position.
     * */
    override fun onBindViewHolder(holder: BatchViewHolder, position: Int) {
        val dto: MyBottomSheetDTO = batches[position]

        // Set the batch name
        holder.getNameView()?.apply {
            text = dto.getName()

            setOnClickListener {
                // Tapping the name toggles from the checkbox's current state without firing the
                // checkbox listener. notifyItemChanged then rebinds the row so the checkbox
                // matches the set.
                if (holder.getCheckBox()?.isChecked == false) {
                    selectedBatchIds.add(dto.getId()) // Add ID if not already in set
                } else {
                    selectedBatchIds.remove(dto.getId()) // Remove ID if already in set
                }

                notifyItemChanged(position)
                updateSelectionState() // Update the selection state whenever a change occurs
            }
        }

        // Set the checkbox state and handle changes
        holder.getCheckBox()?.apply {
            // Detach first, because a recycled holder still carries the previous row's listener.
            // Setting isChecked would otherwise fire it and change another batch's id.
            setOnCheckedChangeListener(null)
            isChecked = selectedBatchIds.contains(dto.getId())

            setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    selectedBatchIds.add(dto.getId())
                } else {
                    selectedBatchIds.remove(dto.getId())
                }

                notifyItemChanged(position)
                updateSelectionState() // Update the selection state whenever a change occurs
            }
        }
    }

    /**
     * Method to get the total number of items to be displayed.
     */
    override fun getItemCount(): Int {
        // The list is capped at five rows unless expanded. For example, 8 batches show 5 collapsed
        // and 8 expanded, while 3 batches always show 3.
        return if (batches.size > 5) {
            if (showAllItems) batches.size else 5
        } else {
            batches.size
        }
    }

    /**
     * View holder class for batches.
     * */
    class BatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView? = itemView.findViewById(R.id.tv_batch_name)
        private val checkBox: CheckBox? = itemView.findViewById(R.id.cb_batch)

        fun getNameView(): TextView? {
            return nameView
        }

        fun getCheckBox(): CheckBox? {
            return checkBox
        }
    }

    /**
     * Interaction listener to notify any updates.
     * */
    interface SelectionListener {
        /**
         * Method to update the flag indicating all batches are selected.
         * */
        fun onAllSelectedChanged(allSelected: Boolean)

        /**
         * Method to update the selected batches' count.
         * */
        fun onSelectedCountChanged(count: Int)
    }
}
