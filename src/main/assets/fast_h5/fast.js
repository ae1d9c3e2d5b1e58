// Quick-build editor shared by create_exercise_2.html (练习) and create_exam.html (测验).
// FastNewLianXiWebViewActivity calls init_page(json) with the sections and question counts
// (edit_data holds the questions being edited) and get_details() when the teacher taps 完成;
// the page answers through AndroidFast.setResult(json) or AndroidFast.msg(text).
// Question type index: 0 选择, 1 判断, 2 主观.
var TYPE_NAMES = ['选择题', '判断题', '主观题'];
var LETTERS = 'ABCDEFGHIJ';

function el(tag, attrs, text) {
    var e = document.createElement(tag);
    for (var k in (attrs || {})) { e.setAttribute(k, attrs[k]); }
    if (text !== undefined) { e.appendChild(document.createTextNode(text)); }
    return e;
}

function questionRow(q, number) {
    var row = el('div', {'class': 'q', 'data-type': q.type});
    row.appendChild(el('span', {'class': 'no'}, number + '. ' + (TYPE_NAMES[q.type] || TYPE_NAMES[2])));
    if (q.type == 0) {
        row.appendChild(el('label', {}, '选项数'));
        var opt = el('input', {'class': 'options', type: 'number', min: '2', max: '10'});
        opt.value = q.options || 4;
        row.appendChild(opt);
        row.appendChild(el('label', {}, '答案'));
        var ans = el('input', {'class': 'answer', type: 'text', placeholder: '如 AB'});
        ans.value = q.answer || '';
        row.appendChild(ans);
    } else if (q.type == 1) {
        row.appendChild(el('label', {}, '答案'));
        var sel = el('select', {'class': 'answer'});
        sel.appendChild(el('option', {value: '1'}, '对'));
        sel.appendChild(el('option', {value: '0'}, '错'));
        sel.value = q.answer === '0' ? '0' : '1';
        row.appendChild(sel);
    }
    if (EXAM) {
        row.appendChild(el('label', {}, '分值'));
        var score = el('input', {'class': 'fraction', type: 'number', min: '0'});
        score.value = q.fraction || 0;
        row.appendChild(score);
        if (q.type == 0) {
            row.appendChild(el('label', {}, '少选得分'));
            var ms = el('input', {'class': 'mscore', type: 'number', min: '0'});
            ms.value = q.mscore || 0;
            row.appendChild(ms);
        }
    }
    return row;
}

function init_page(json) {
    var data = typeof json === 'string' ? JSON.parse(json) : json;
    document.getElementById('title').value = data.title || '';
    var box = document.getElementById('sections');
    box.innerHTML = '';
    // Editing keeps the questions of edit_data; a new paper expands each type by its count.
    var sections = [];
    if (data.edit_data && data.edit_data.length > 0) {
        sections = data.edit_data;
    } else {
        (data.list || []).forEach(function (s) {
            var qs = [];
            (s.list || []).forEach(function (t) {
                for (var i = 0; i < (t.count || 1); i++) {
                    qs.push({type: t.type, fraction: t.fraction});
                }
            });
            sections.push({title: s.title, list: qs});
        });
    }
    var number = 0;
    sections.forEach(function (s) {
        var sec = el('div', {'class': 'section'});
        var t = el('input', {'class': 'stitle', type: 'text', placeholder: '大题标题'});
        t.value = s.title || '';
        sec.appendChild(t);
        (s.list || []).forEach(function (q) {
            number++;
            sec.appendChild(questionRow(q, number));
        });
        box.appendChild(sec);
    });
}

function num(row, cls) {
    var e = row.querySelector('.' + cls);
    return e ? (parseInt(e.value, 10) || 0) : 0;
}

function get_details() {
    var title = document.getElementById('title').value.trim();
    if (!title) {
        AndroidFast.msg('标题不能为空');
        return;
    }
    var result = {title: title, list: []};
    var sections = document.querySelectorAll('.section');
    for (var i = 0; i < sections.length; i++) {
        var sec = {title: sections[i].querySelector('.stitle').value, list: []};
        var rows = sections[i].querySelectorAll('.q');
        for (var j = 0; j < rows.length; j++) {
            var type = parseInt(rows[j].getAttribute('data-type'), 10);
            var ansEl = rows[j].querySelector('.answer');
            var answer = ansEl ? ansEl.value.trim().toUpperCase() : '';
            var q = {type: type, answer: answer, options: 0};
            if (type == 0) {
                var count = num(rows[j], 'options');
                for (var k = 0; k < answer.length; k++) {
                    if (LETTERS.indexOf(answer[k]) < 0 || LETTERS.indexOf(answer[k]) >= count) {
                        AndroidFast.msg('第' + (j + 1) + '题答案不在选项内');
                        return;
                    }
                }
                // 测验 passes the options as their letters, 练习 as their count.
                q.options = EXAM ? LETTERS.substring(0, count) : count;
            } else if (type == 1) {
                q.options = EXAM ? '1' : 2;
            } else if (EXAM) {
                q.options = '';
            }
            if (EXAM) {
                q.fraction = num(rows[j], 'fraction');
                q.mscore = num(rows[j], 'mscore');
            }
            sec.list.push(q);
        }
        result.list.push(sec);
    }
    AndroidFast.setResult(JSON.stringify(result));
}
